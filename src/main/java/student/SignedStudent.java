/*
 * Holds one student signed in to a session: subject, level, result and exam identifiers, name,
 * sign-in flag and times, all as strings stored unchecked. Only the subject name, level name,
 * student name and sign-in time can be read back; the other fields have setters alone.
 */
package student;

/**
 * 场次中已签到的考生
 */
public class SignedStudent {

    private String artSubjectId;
    private String artSubjectName;
    private String artLevelId;
    private String artLevelName;
    private String resultId;
    private String name;
    private String userId;
    private String examId;
    /**
     * The sign-in flag is text rather than a boolean, so any check of it has to compare strings.
     */
    private String isSignIn;
    private String signInTime;
    private String subTime;

    public void setArtSubjectId(String artSubjectId) {
        this.artSubjectId = artSubjectId;
    }

    public String getArtSubjectName() {
        return artSubjectName;
    }

    public void setArtSubjectName(String artSubjectName) {
        this.artSubjectName = artSubjectName;
    }

    public void setArtLevelId(String artLevelId) {
        this.artLevelId = artLevelId;
    }

    public String getArtLevelName() {
        return artLevelName;
    }

    public void setArtLevelName(String artLevelName) {
        this.artLevelName = artLevelName;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setIsSignIn(String isSignIn) {
        this.isSignIn = isSignIn;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public void setSubTime(String subTime) {
        this.subTime = subTime;
    }
}
