/*
 * Data object for one candidate's exam: a status, a time and a nested Detail of string fields.
 * Values arrive through setters. The invigilation screens read them, joining name, subject and
 * level into labels and formatting the start and end times with DateFormats.timeText.
 */
package db;

/**
 * 考生的考试信息
 */
public class ExamInfo {

    /**
     * status and time have setters only, and this class never reads them back.
     */
    private String status;
    private String time;
    /**
     * Created along with the object and final, so getDetail never returns null and callers fill it
     * in place through its setters.
     */
    private final Detail detail = new Detail();

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Detail getDetail() {
        return detail;
    }

    /**
     * Every field is a string, the times included. Fields without getters here, such as the
     * sampling and upload-rule values, are only written through this class.
     */
    public static class Detail {
        private String examStartTime;
        private String examEndTime;
        private String name;
        private String subjectId;
        private String pinName;
        private String sex;
        private String country;
        private String artSubjectName;
        private String artLevelName;
        private String enrollId;
        private String samplingBefore;
        private String samplingBeing;
        private String samplingAfter;
        private String artUploadRule;
        private String artUploadRuleTemp;

        /**
         * PrepareFragment passes this value to DateFormats.timeText, so it must be in a form that
         * helper accepts.
         */
        public String getExamStartTime() {
            return examStartTime;
        }

        public void setExamStartTime(String examStartTime) {
            this.examStartTime = examStartTime;
        }

        public String getExamEndTime() {
            return examEndTime;
        }

        public void setExamEndTime(String examEndTime) {
            this.examEndTime = examEndTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public void setPinName(String pinName) {
            this.pinName = pinName;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Screens append the level name directly after this value, with no separator.
         */
        public String getArtSubjectName() {
            return artSubjectName;
        }

        public void setArtSubjectName(String artSubjectName) {
            this.artSubjectName = artSubjectName;
        }

        public String getArtLevelName() {
            return artLevelName;
        }

        public void setArtLevelName(String artLevelName) {
            this.artLevelName = artLevelName;
        }

        public void setEnrollId(String enrollId) {
            this.enrollId = enrollId;
        }

        public void setSamplingBefore(String samplingBefore) {
            this.samplingBefore = samplingBefore;
        }

        public void setSamplingBeing(String samplingBeing) {
            this.samplingBeing = samplingBeing;
        }

        public void setSamplingAfter(String samplingAfter) {
            this.samplingAfter = samplingAfter;
        }

        public String getArtUploadRule() {
            return artUploadRule;
        }

        public void setArtUploadRule(String artUploadRule) {
            this.artUploadRule = artUploadRule;
        }

        public void setArtUploadRuleTemp(String artUploadRuleTemp) {
            this.artUploadRuleTemp = artUploadRuleTemp;
        }
    }
}
