/*
 * File name plus date, which readFileList fills from the file's last-modified time.
 */
package com.dalrevo.android.model.dto;

import java.util.Date;

public class FileDto {
    public String fileName;
    public Date created;
}
