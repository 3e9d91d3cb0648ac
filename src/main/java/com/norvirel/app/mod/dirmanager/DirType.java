/*
 * Lists the directory kinds that DirMap pairs with a File.
 */
package com.norvirel.app.mod.dirmanager;

public enum DirType {

	APP_BASE, PICTURE, CACHE, LOG, UPDATE, DOWNLOAD, ONLINE_PLAY_LIST, INTERNET_PICTURE, SEARCH, MUSIC, TEMP, RECORD,TEXT,PHOTO,AUDIO,VEDIO,WELCOME, PUSH, CRASH

}
