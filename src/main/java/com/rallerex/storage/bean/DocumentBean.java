/*
 * Holds a comment, a name, a folder and two status ints as private fields, with no accessors
 * declared.
 */
package com.rallerex.storage.bean;

public class DocumentBean {

    /**
     * 备注信息
     */
    private String comment;
    /**
     * 文件夹名称
     */
    private String name;
    /**
     * 文件夹路径
     */
    private String folder;
    private int status;
    private int user_status;
}
