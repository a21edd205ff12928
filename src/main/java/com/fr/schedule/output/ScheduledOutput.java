/*
 * Describes where a task's result goes: a file named fileName plus ".html" in the schedule folder
 * under the current environment path, and an optional email address. It round-trips through JSON
 * via analyzeJSON and createJSON. output saves the document in UTF-8 before mailing it, so a mail
 * failure happens after the file already exists.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 任务的输出: 环境的schedule/目录下的文件&lt;fileName&gt;.html, 给出email时再发一封邮件.
 * JSON: {"fileName": 文件的基本名, "email": 可选的收件地址}.
 */
public class ScheduledOutput {
    public static final String FOLDER = "schedule";

    private String fileName;
    private String email;

    public ScheduledOutput(String fileName, String email) {
        this.fileName = fileName;
        this.email = email;
    }

    public static ScheduledOutput analyzeJSON(JSONObject jo) throws JSONException {
        String fileName = jo.getString("fileName");
        // 只取基本名, 文件总在schedule/目录下
        fileName = new File(fileName).getName();
        // The check runs after the directory part is stripped, so it applies to the name that is
        // actually used.
        if (StringUtils.isBlank(fileName)) {
            throw new JSONException("fileName is blank");
        }
        // A missing or blank email is stored as null, and output reads null as "send no mail".
        String email = jo.optString("email", null);
        return new ScheduledOutput(fileName, StringUtils.isBlank(email) ? null : email);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fileName", fileName);
        // org.json drops a key put with a null value, so a null email is left out, and analyzeJSON
        // reads the missing key back as null.
        jo.put("email", email);
        return jo;
    }

    /**
     * 输出文件所在的位置.
     */
    public File getFile() {
        return new File(new File(FRContext.getCurrentEnv().getPath(), FOLDER), fileName + ".html");
    }

    /**
     * 把HTML文档写到文件, 有收件地址时再以title为主题发出.
     */
    public void output(String title, String html) throws Exception {
        File file = getFile();
        // mkdirs creates the schedule folder on first use; its result is ignored, so a failure
        // shows up as the FileOutputStream exception.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates, so each run overwrites the previous file of the same name.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(html);
        } finally {
            // Closing in finally releases the file even if the write throws.
            writer.close();
        }
        // Mail is sent only after the file is closed, so a mail failure leaves the file in place
        // and propagates to the job.
        if (email != null) {
            EmailNotification.send(email, title, html);
        }
    }
}
