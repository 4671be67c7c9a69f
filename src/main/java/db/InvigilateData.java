/*
 * Carries the invigilation settings the teacher's screen reads: one AuthData holding the exam
 * name, end time and capture interval, all as unchecked strings. The AuthData instance is created
 * with the outer object and never replaced, so callers fill it through its setters.
 */
package db;

/**
 * 老师监考界面读取的监考数据
 */
public class InvigilateData {

    private final AuthData authData = new AuthData();

    public AuthData getAuthData() {
        return authData;
    }

    public static class AuthData {
        private String examName;
        // 考试结束时间（秒级时间戳）
        private String endTime;
        // 拍照间隔（秒）
        private String captureInterval;

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCaptureInterval() {
            return captureInterval;
        }

        public void setCaptureInterval(String captureInterval) {
            this.captureInterval = captureInterval;
        }
    }
}
