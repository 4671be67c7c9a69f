/*
 * Holds one invigilation session as plain strings: a status and time, plus a Detail with the
 * session's identifiers, counts, upload rule and sampling settings. Values are stored as given,
 * with no parsing or checks. Detail is created with the outer object and only reached through
 * getDetail, so it is filled in place rather than replaced. Several fields have setters but no
 * getters, so this class never reads them back.
 */
package db;

/**
 * 老师监考的场次信息
 */
public class SessionInfo {

    private String status;
    private String time;
    /**
     * Final and created eagerly, so getDetail never returns null.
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

    public static class Detail {
        private String sessionId;
        private String erId;
        private String erName;
        private String examTime;
        private String examId;
        /**
         * Counts are kept as text; callers that do arithmetic with them must parse them and handle
         * null or non-numeric values.
         */
        private String totalNum;
        private String userNum;
        private String companyIdentifier;
        private String artUploadRule;
        private String samplingBefore;
        private String samplingBeing;
        private String samplingAfter;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setErId(String erId) {
            this.erId = erId;
        }

        public String getErName() {
            return erName;
        }

        public void setErName(String erName) {
            this.erName = erName;
        }

        public String getExamTime() {
            return examTime;
        }

        public void setExamTime(String examTime) {
            this.examTime = examTime;
        }

        public void setExamId(String examId) {
            this.examId = examId;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        public String getUserNum() {
            return userNum;
        }

        public void setUserNum(String userNum) {
            this.userNum = userNum;
        }

        public void setCompanyIdentifier(String companyIdentifier) {
            this.companyIdentifier = companyIdentifier;
        }

        public String getArtUploadRule() {
            return artUploadRule;
        }

        public void setArtUploadRule(String artUploadRule) {
            this.artUploadRule = artUploadRule;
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
    }
}
