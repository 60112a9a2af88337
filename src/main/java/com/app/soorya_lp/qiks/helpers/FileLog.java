/*
 * Plain record of a file's name, path, creation date and group name.
 */
package com.app.soorya_lp.qiks.helpers;

public class FileLog {
    public String name,FilePath,CreatedDate,grp_name;
}
