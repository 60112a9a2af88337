/*
 * File categories: getFileType returns every value except ALL, and isFileCompatible tests files
 * against them.
 */
package com.dravania.pokhrel.filechooser.helpers;

public enum Preferences {
    ALL,IMAGES,DOCS,SOUND,VIDEO,PDF,FILE,FOLDER
}
