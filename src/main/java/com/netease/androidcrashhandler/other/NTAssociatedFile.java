package com.netease.androidcrashhandler.other;

/**
 * A report to post: its file name, its text and the folder it is written in (empty for the upload
 * folder).
 */
public class NTAssociatedFile {
    private final String mFileName;
    private final String mContent;
    private final String mDirPath;

    /**
     * fileName may include a subfolder, since str2File creates the parent. The content is also
     * sent as file_content.
     */
    public NTAssociatedFile(String fileName, String content, String dirPath) {
        mFileName = fileName;
        mContent = content;
        mDirPath = dirPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getContent() {
        return mContent;
    }

    public String getDirPath() {
        return mDirPath;
    }
}
