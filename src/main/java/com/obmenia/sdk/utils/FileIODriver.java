/*
 * Describes one file operation for FileIOUtils: a file name, text content, an optional parent
 * directory and an optional object. When the object is set, FileIOUtils.write serializes it
 * instead of the text. Values are collected in the nested Builder and copied into the private
 * fields once by the constructor, and no setters are exposed afterwards.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;

public class FileIODriver {
    private Object object;
    private String fileName = "";
    private String content = "";
    private String fileParentPath = "";

    public FileIODriver(Builder builder) {
        this.fileName = builder.fileName;
        this.content = builder.content;
        this.fileParentPath = builder.fileParentPath;
        this.object = builder.object;
    }

    public Object getObject() {
        return this.object;
    }

    public String getContent() {
        return this.content;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileParentPath() {
        return this.fileParentPath;
    }

    public static class Builder {
        String fileName = "";
        String content = "";
        String fileParentPath = "";
        /**
         * Stays null unless setObject is called. A null value here makes write fall back to the
         * text content.
         */
        Object object;

        public Builder() {
        }

        public Builder(Context context) {
            // Presets a directory under the external storage root named after the package.
            // FileIOUtils.getPath only uses it when it does not choose app-specific storage.
            this.fileParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName();
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileContent(String fileContent) {
            this.content = fileContent;
            return this;
        }

        public Builder setFileParentPath(String fileParentPath) {
            this.fileParentPath = fileParentPath;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
