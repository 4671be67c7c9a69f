/*
 * Holds the exam screens' shared state as LiveData holders that live as long as the ViewModel's
 * owner, so screens reached from one activity can read and watch the same values. Each getter
 * returns the mutable holder itself, so any caller can both set new values and observe them.
 * Nothing here copies, checks or links the stored values. Every holder starts with no value until
 * some screen sets it, except the pending photo table, which starts as an empty table.
 */
package db;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Hashtable;
import java.util.List;

import student.SignedStudent;

/**
 * 考试相关的共享交互数据
 */
public class ExamViewModel extends ViewModel {

    // 考试方式 NORM 考试 / SIMU 试考
    private final MutableLiveData<String> examMode = new MutableLiveData<>();
    private final MutableLiveData<String> examProcess = new MutableLiveData<>();
    private final MutableLiveData<String> simulateProcess = new MutableLiveData<>();
    private final MutableLiveData<String> endSubjectId = new MutableLiveData<>();
    private final MutableLiveData<String> uploadTimeLimit = new MutableLiveData<>();
    /**
     * The parsed exam info and its raw JSON text are separate holders, and nothing here keeps them
     * in step, so whoever sets one must also set the other if both are read.
     */
    private final MutableLiveData<ExamInfo> examInfo = new MutableLiveData<>();
    private final MutableLiveData<String> examInfoJson = new MutableLiveData<>();
    private final MutableLiveData<String> processingSubjectId = new MutableLiveData<>();
    /**
     * Same pairing as the exam info: the parsed session object here and its JSON text in a
     * separate holder, each updated on its own.
     */
    private final MutableLiveData<SessionInfo> sessionInfo = new MutableLiveData<>();
    private final MutableLiveData<String> sessionInfoJson = new MutableLiveData<>();
    // 扫码角色 ast 考生 / tsc 老师
    private final MutableLiveData<String> scanRole = new MutableLiveData<>();
    // 监考类型 5 考生 / 6 场次
    private final MutableLiveData<String> invigilateType = new MutableLiveData<>();
    // 待上传的照片 key:压缩图片绝对路径 value:原图绝对路径
    private final MutableLiveData<Hashtable<String, String>> pendingPics = new MutableLiveData<>(new Hashtable<>());
    private final MutableLiveData<List<SignedStudent>> signedStudents = new MutableLiveData<>();
    /**
     * Replaced as a whole: the teacher screen test sets a new InvigilateData to change the end
     * time and capture interval that the screen reacts to.
     */
    private final MutableLiveData<InvigilateData> invigilateData = new MutableLiveData<>();

    public MutableLiveData<String> getExamMode() {
        return examMode;
    }

    public MutableLiveData<String> getExamProcess() {
        return examProcess;
    }

    public MutableLiveData<String> getSimulateProcess() {
        return simulateProcess;
    }

    public MutableLiveData<String> getEndSubjectId() {
        return endSubjectId;
    }

    public MutableLiveData<String> getUploadTimeLimit() {
        return uploadTimeLimit;
    }

    public MutableLiveData<ExamInfo> getExamInfo() {
        return examInfo;
    }

    public MutableLiveData<String> getExamInfoJson() {
        return examInfoJson;
    }

    public MutableLiveData<String> getProcessingSubjectId() {
        return processingSubjectId;
    }

    public MutableLiveData<SessionInfo> getSessionInfo() {
        return sessionInfo;
    }

    public MutableLiveData<String> getSessionInfoJson() {
        return sessionInfoJson;
    }

    public MutableLiveData<String> getScanRole() {
        return scanRole;
    }

    public MutableLiveData<String> getInvigilateType() {
        return invigilateType;
    }

    /**
     * The table starts as an empty Hashtable rather than null, so getValue().entrySet() works
     * before any photo is added; changing the table in place does not notify observers, only
     * setValue or postValue does.
     */
    public MutableLiveData<Hashtable<String, String>> getPendingPics() {
        return pendingPics;
    }

    public MutableLiveData<List<SignedStudent>> getSignedStudents() {
        return signedStudents;
    }

    public MutableLiveData<InvigilateData> getInvigilateData() {
        return invigilateData;
    }
}
