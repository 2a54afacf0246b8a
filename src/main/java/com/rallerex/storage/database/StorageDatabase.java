/*
 * Caches a storage device's file tree, photo albums, activity feed, events and search history in
 * local SQLite tables, and turns cursor rows back into beans for the UI. One process-wide instance
 * is created through init and then fetched with getInstance; every method works through the shared
 * DatabaseHelper, and most batch writes run in a single transaction while holding the shared
 * ReentrantLock. File listings funnel through searchFilesPaged, which pages folders ahead of other
 * files and relies on addFileFromCursor to drop rows whose DeleteStatus is non-zero. Deletions and
 * path lookups follow PATH_ID parent links, and getBackupPhotos may ask a server for the backup
 * folder name before searching the cache.
 */
package com.rallerex.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.bean.T_BoxEvent;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.LogUtil;
import com.lzy.okgo.utils.IOUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class StorageDatabase {
	/**
	 * Set once by init; getInstance throws until then, so init must run before any other access.
	 */
	private static StorageDatabase instance;

	private DatabaseHelper dbHelper;
	/**
	 * Shared by the batch writers, the deletes and a few reads, so their work on the shared
	 * connection does not interleave; being reentrant lets deleteFilesByIds keep holding it while
	 * deleteFile takes it again for each id.
	 */
	private Lock dbLock;

	private StorageDatabase(Context ctx) {
		dbHelper = DatabaseHelper.getInstance(ctx);
		dbLock = new ReentrantLock();
	}

	/**
	 * Unlike init, this never creates the instance, so calling it before init fails with a
	 * RuntimeException rather than returning null.
	 */
	public static StorageDatabase getInstance() {
		if (instance == null) {
			throw new RuntimeException("ERROR: Not initialized");
		} else {
			return instance;
		}
	}

	public SQLiteDatabase getReadDatabase() {
		return dbHelper.getReadableDatabase();
	}

	/**
	 * Double-checked creation: a second call, or a race between threads, keeps the first instance,
	 * and its Context is the one the helper is built with.
	 */
	public static void init(Context applicationContext) {
		if (instance == null) {
			synchronized (StorageDatabase.class) {
				if (instance == null) {
					instance = new StorageDatabase(applicationContext);
				}
			}
		}
	}

	/**
	 * Every id goes through the full recursive deleteFile inside one transaction, so the whole
	 * batch is committed together.
	 */
	public void deleteFilesByIds(int[] fileIds) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbLock.lock();
		db.beginTransaction();
		for (int id : fileIds) {
			deleteFile(id);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbLock.unlock();
	}

	/**
	 * Always sorts by FileType descending first and then by the chosen key, e.g. FILE_NAME_ASC
	 * gives "FileType desc,lower(FileName) asc"; the date and name keys compare lower-cased
	 * values, while FileSize compares numerically.
	 */
	private String buildOrderClause(FileSort orderType) {
		String sortField = "";
		switch (orderType) {
		case MODIFY_DATE_DESC:
			sortField = "lower(ModifyTime) desc";
			break;
		case UPLOAD_DATE_DESC:
			sortField = "lower(AddTime) desc";
			break;
		case FILE_NAME_ASC:
			sortField = "lower(FileName) asc";
			break;
		case FILE_SIZE_DESC:
			sortField = "FileSize desc";
			break;
		}
		return "FileType desc," + sortField;
	}

	/**
	 * Uses replace, so a bean whose key matches an existing row overwrites that row instead of
	 * failing. The returned count is the number of beans processed, not a count reported by
	 * SQLite.
	 */
	public long saveFiles(List<FileBean> files) {
		long rowsAffected = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbLock.lock();
		db.beginTransaction();
		for (FileBean file : files) {
			ContentValues values = new ContentValues();
			values.put("FILE_ID", file.getFileId());
			values.put("FileName", file.getFileName());
			values.put("PATH_ID", file.getPathId());
			values.put("version", file.getVersion());
			values.put("LocalId", file.getLocalId());
			values.put("FileSize", file.getFileSize());
			values.put("FileType", file.getFileType());
			values.put("AddTime", file.getAddTime());
			values.put("ModifyTime", file.getModifiedTime());
			values.put("TakenTime", file.getTakenTime());
			values.put("Duration", file.getDuration());
			values.put("NeedBackup", file.isBackupRequired());
			values.put("BackupStatus", file.getBackupStatus());
			values.put("DeleteStatus", file.getDeleteStatus());
			// The stored row holds only the columns put above, so DEVICE_NAME, DeleteTime and the
			// location columns are left unset in the rewritten row.
			db.replace("t_file", null, values);
			rowsAffected++;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbLock.unlock();
		return rowsAffected;
	}

	/**
	 * Rewrites the album's photo list while keeping its stored name, art, count and last_file_id;
	 * if no row exists for albumId, the loop does not run and nothing is written.
	 */
	public void saveAlbum(int albumId, List<FileBean> fileList) {
		String sql = "select * from t_photo_album where ALBUM_ID=" + albumId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String _albumId = cursor.getString(cursor.getColumnIndex("ALBUM_ID"));
			String _albumName = cursor.getString(cursor.getColumnIndex("AlbumName"));
			String _albumArt = cursor.getString(cursor.getColumnIndex("AlbumArt"));
			String _photoCount = cursor.getString(cursor.getColumnIndex("PhotoCount"));
			int _lastFileId = cursor.getInt(cursor.getColumnIndex("last_file_id"));

			ContentValues values = new ContentValues();
			values.put("ALBUM_ID", _albumId);
			values.put("AlbumArt", _albumArt);
			values.put("AlbumName", _albumName);
			values.put("PhotoCount", _photoCount);
			values.put("last_file_id", _lastFileId);
			// The list is serialised into a blob; getAlbumFiles and getAlbums deserialise it again
			// with IOUtils.toObject.
			values.put("PHOTO_LIST", IOUtils.toByteArray(fileList));

			db.replace("t_photo_album", null, values);
		}
		IoUtil.close(cursor);

	}

	/**
	 * Builds the path by walking from the file up through PATH_ID links, prepending one name per
	 * step. Example: file 30 "a.jpg" with PATH_ID 12, whose folder "Photos" has PATH_ID 1, gives
	 * "/a.jpg", then "/Photos/a.jpg", and stops because the next id is 1.
	 */
	public String getFilePath(int fileId) {
		StringBuilder pathBuilder = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {
			// walk up the parent folders until the root is reached
			while (true) {
				// Closes the previous step's cursor before querying the next ancestor, so only one
				// cursor is open at a time.
				IoUtil.close(cursor);
				cursor = db.rawQuery(String.format("select * from %s where %s=%d limit 1",
						"t_file", "FILE_ID", fileId), null);
				if (cursor.getCount() != -1 && cursor.getCount() != 0) {

					while (cursor != null && cursor.moveToNext()) {
						String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
						fileId = cursor.getInt(cursor.getColumnIndex("PATH_ID"));
						// A parent id of 0 keeps the bare name only when nothing has been
						// collected yet, so such a file yields its name without a leading slash;
						// every other step adds "/" before the name.
						fileName = fileId == 0 ? (pathBuilder.toString().isEmpty() ? fileName : "") : "/"
								+ fileName;
						pathBuilder.insert(0, fileName);
					}
					// Ids 1 and 0 end the walk, so the row with id 1 is never added to the path; a
					// missing row also ends it through the break below.
					if (fileId > 1) {
						continue;
					}
				}
				break;
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return pathBuilder.toString();
	}

	/**
	 * Pages the activity feed newest first by ActTime; rowCount and offset go straight into LIMIT
	 * and OFFSET.
	 */
	public List<ActivityBean> getActivities(int offset, int rowCount) {
		List<ActivityBean> activities = new ArrayList<ActivityBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		dbLock.lock();
		String sql = String.format("select * from %s order by %s desc limit %d offset %d", "t_activities", "ActTime",
				rowCount, offset);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				addActivityFromCursor(activities, cursor);
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			dbLock.unlock();
		}
		return activities;
	}

	/**
	 * Because the listing goes through searchFilesPaged, the folders directly inside folderId come
	 * before its other files.
	 */
	public List<FileBean> getFilesInFolder(int folderId, int offset, int rowCount, FileSort orderType) {
		String where = String.format("PATH_ID = %s", folderId);
		return searchFilesPaged(where, offset, rowCount, orderType);
	}

	public List<FileBean> getFilesByType(FileCategory category, int offset, int rowCount, FileSort orderType) {
		List<FileBean> fileList = new ArrayList<FileBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Each category is mapped to the stored FileType code used by the query; -1 remains only
		// if the category matches none of the cases.
		int fileCategoryValue = -1;
		switch (category) {
		case ALL:
			fileCategoryValue = 2;
			break;
		case PHOTO:
			fileCategoryValue = 2;
			break;
		case VIDEO:
			fileCategoryValue = 3;
			break;
		case AUDIO:
			fileCategoryValue = 4;
			break;
		case DOCUMENT:
			fileCategoryValue = 5;
			break;
		case OTHERS:
			fileCategoryValue = 0;
			break;
		}

		String orderClause = buildOrderClause(orderType);
		try {
			// Uses SQLite's "limit offset,count" form, so the first number skips rows and the
			// second caps them; rows with a non-zero DeleteStatus are dropped later, so a page can
			// hold fewer than rowCount files.
			cursor = db
					.rawQuery(
							String.format("select * from %s where %s=%d order by %s limit %s,%s", "t_file",
									"FileType", fileCategoryValue, orderClause, offset,
									rowCount), null);

			while (cursor != null && cursor.moveToNext()) {
				addFileFromCursor(fileList, cursor);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return fileList;
	}

	/**
	 * Single quotes are doubled so the keyword stays inside the SQL literal, and % is doubled
	 * because searchFilesPaged passes this clause through String.format, which turns "%%" back
	 * into "%". Example: "ab" becomes "FileName like '%ab%'". A null keyword becomes the text
	 * "null".
	 */
	public List<FileBean> searchFiles(String keyWord, int offset, int rowCount) {
		return searchFilesPaged("FileName like '%%" + String.valueOf(keyWord).replace("'", "''").replace("%", "%%") + "%%'", offset, rowCount,
				FileSort.FILE_NAME_ASC);
	}

	/**
	 * Returns the deserialised PHOTO_LIST blob of the album, or an empty list if the album has no
	 * row or reading fails.
	 */
	public List<FileBean> getAlbumFiles(int albumId) {
		List<FileBean> photoList = new ArrayList<FileBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db
					.rawQuery(
							String.format("select * from %s where %s=%d limit 1", "t_photo_album", "ALBUM_ID", albumId), null);
			byte[] photos;
			if (cursor != null && cursor.moveToNext()) {
				photos = cursor.getBlob(cursor.getColumnIndex("PHOTO_LIST"));
				photoList.addAll((List<FileBean>) IOUtils.toObject(photos));

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return photoList;
	}

	public List<FileBean> getRecentMedia(int offset, int rowCount) {
		List<FileBean> mediaList = new ArrayList<FileBean>();
		// Only FileType 2 and 3 rows are listed, newest ModifyTime first; FileType ascending
		// breaks ties between rows with equal times.
		String sql = "select * from t_file where FileType = 2 or FileType = 3 order by ModifyTime desc, FileType asc limit " + offset + "," + rowCount;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				addFileFromCursor(mediaList, cursor);
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return mediaList;
	}

	/**
	 * Three outcomes: null when no row matches, an empty FileBean from the no-argument constructor
	 * when the row's DeleteStatus is non-zero, and a fully filled bean otherwise.
	 */
	public FileBean getFile(int fileId) {
		FileBean fileBean = null;
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db
					.rawQuery(
							String.format("select * from %s where %s=%d limit 1", "t_file",
									"FILE_ID", fileId), null);
			if (cursor != null && cursor.getCount() != 0) {
				fileBean = new FileBean();
			}
			while (cursor != null && cursor.moveToNext()) {

				// DeleteStatus is read as text and parsed, so a non-numeric value throws, is
				// caught below, and the method returns the empty bean created above.
				int iDeleteStatus = Integer.parseInt(cursor.getString(
						cursor.getColumnIndex("DeleteStatus")));

				if (iDeleteStatus==0){
					fileId = cursor.getInt(cursor.getColumnIndex("FILE_ID"));
					String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
					String deviceName = cursor.getString(cursor.getColumnIndex("DEVICE_NAME"));
					int parentId = cursor.getInt(cursor.getColumnIndex("PATH_ID"));
					long version = cursor.getLong(cursor.getColumnIndex("version"));
					String localId = cursor.getString(cursor.getColumnIndex("LocalId"));
					int type = cursor.getInt(cursor.getColumnIndex("FileType"));
					int size = cursor.getInt(cursor.getColumnIndex("FileSize"));
					long sortTime = cursor.getLong(cursor.getColumnIndex("ModifyTime"));
					long addTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
					String deleteTime = cursor.getString(cursor.getColumnIndex("DeleteTime"));
					boolean backupRequired = cursor.getInt(cursor.getColumnIndex("NeedBackup")) == 1;
					int backupStatus = cursor.getInt(cursor.getColumnIndex("BackupStatus"));
					int duration = cursor.getInt(cursor.getColumnIndex("Duration"));
					long takenTime = cursor.getLong(cursor.getColumnIndex("TakenTime"));
					float longitude = cursor.getFloat(cursor.getColumnIndex("Longitude"));
					float latitude = cursor.getFloat(cursor.getColumnIndex("Latitude"));

					fileBean = new FileBean(fileId, fileName, parentId, version, deviceName, localId, size, type, sortTime, addTime, deleteTime, iDeleteStatus,
							backupRequired, backupStatus, duration, takenTime,longitude, latitude);

				}

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return fileBean;
	}

	/**
	 * Flattens the subtree below folderId into plain files only; folders are descended into but
	 * never added. With offset 0 and Integer.MAX_VALUE rows, searchFilesPaged takes its mixed
	 * branch and returns every non-deleted child.
	 */
	private List<FileBean> getFilesRecursive(int folderId) {
		List<FileBean> fileList = new ArrayList<FileBean>();
		int offset = 0;
		int rowCount = Integer.MAX_VALUE;
		List<FileBean> children = getFilesInFolder(folderId, offset, rowCount, FileSort.FILE_NAME_ASC);
		for (FileBean file : children) {
			if (FileUtil.isFolder(file)) {
				fileList.addAll(getFilesRecursive(file.getFileId()));
			} else {
				fileList.add(file);
			}
		}
		return fileList;
	}

	public List<FileBean> findFilesByName(String folderName){

		// 先找到该目录的 id
		String sql = "select * from t_file where FileName = ? and FileType = 1 and DeleteStatus = 0 ";
		List<FileBean> fileList = new ArrayList<FileBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadDatabase();
			cursor = db.rawQuery(sql, new String[] { folderName });
			// Only the first matching non-deleted folder is used; if the name matches none,
			// folderId stays 0 and an empty list is returned.
			int folderId = 0;
			if (cursor != null && cursor.moveToNext()){
				folderId = cursor.getInt(cursor.getColumnIndex("FILE_ID"));
			}
			LogUtil.debug(folderId);
			if(folderId == 0){
				return fileList;
			}
			fileList = getFilesRecursive(folderId);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
		}
		return fileList;
	}

	/**
	 * Pages files matching the where clause with folders (FileType 1) placed first. It counts the
	 * matching folders, then picks a branch: the page lies wholly in folders, wholly past them, or
	 * straddles the boundary. The where text is formatted with String.format, so any literal % in
	 * it must be written as %%.
	 */
	public List<FileBean> searchFilesPaged(String where, int offset, int rowCount, FileSort orderType) {
		// An empty t_file table returns a fresh empty list before any count or page query runs.
		if (isFileTableEmpty()) {
			return new ArrayList<FileBean>();
		}
		List<FileBean> fileList = new ArrayList<FileBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		Cursor cursorCount = null;
		try {
			String orderClause = buildOrderClause(orderType);
			// folders (FileType 1) are paged before all other files
			String folderSql = "select * from %s where " + where + " and %s=%d order by  %s limit %d,%d";
			String fileSql = "select * from %s where " + where + " and %s!=%d order by  %s limit %d,%d";
			int folderCount = 0;


			// The folder count includes rows of every DeleteStatus, so paging positions are
			// computed against deleted folders too.
			cursorCount = db.rawQuery(String.format("select count(%s) from %s where " + where + " and %s=%d",
					"FileType", "t_file", "FileType", 1), null);

			while (cursorCount.moveToNext()) {
				folderCount = cursorCount.getInt(0);
			}



			// Example with 5 folders: offset 0 and rowCount 3 stays in this branch (3 < 5); offset
			// 20 goes to the next branch and skips 15 non-folder rows; offset 3 with rowCount 10
			// straddles the boundary.
			if ((offset + rowCount) < folderCount) {
				cursor = db.rawQuery(String.format(folderSql, "t_file","FileType",1, orderClause, offset, rowCount), null);
				while (cursor != null && cursor.moveToNext()) {
					addFileFromCursor(fileList, cursor);
				}
			} else if (offset > folderCount) {
				int fileOffset = offset - folderCount;

				cursor = db.rawQuery(String.format(fileSql, "t_file","FileType",1, orderClause, fileOffset,rowCount), null);
				while (cursor != null && cursor.moveToNext()) {
					addFileFromCursor(fileList, cursor);
				}
			} else {
				// Straddling case: takes the rest of the folders from offset, i.e. folderCount -
				// offset rows (2 in the example), and then fills the page from the start of the
				// non-folder rows.
				cursor = db.rawQuery(String.format(folderSql, "t_file","FileType",1, orderClause,offset, folderCount- offset), null);
				while (cursor != null && cursor.moveToNext()) {
					addFileFromCursor(fileList, cursor);
				}
				int fileOffset = 0;
				// The remainder is based on the folders actually added, which excludes deleted
				// ones, so the page is topped up to rowCount (8 in the example).
				int fileRowCount = rowCount - fileList.size();

				cursor = db.rawQuery(String.format(fileSql, "t_file","FileType",1, orderClause,fileOffset,fileRowCount), null);
				while (cursor != null && cursor.moveToNext()) {
					addFileFromCursor(fileList, cursor);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			cursor = null;
			if (cursorCount != null) {
				cursorCount.close();
				cursorCount = null;
			}
		}
		return fileList;
	}

	/**
	 * Counts every row of t_file with "select *", so this check loads the whole table just to test
	 * for zero rows.
	 */
	private boolean isFileTableEmpty() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_file", null);
		boolean isEmpty = cursor.getCount() == 0;
		IoUtil.close(cursor);
		return isEmpty;
	}

	/**
	 * Rows with a non-zero DeleteStatus are skipped without error, so lists built from this helper
	 * contain only live files and can be shorter than the rows read. A non-numeric DeleteStatus
	 * makes parseInt throw to the caller.
	 */
	private void addFileFromCursor(List<FileBean> fileList, Cursor cursor) {
		int deleteStatus = Integer.parseInt(cursor.getString(
				cursor.getColumnIndex("DeleteStatus")));
		if (deleteStatus != 0) {
			return;
		}
		int fileId = cursor.getInt(cursor.getColumnIndex("FILE_ID"));
		String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
		String deviceName = cursor.getString(cursor.getColumnIndex("DEVICE_NAME"));
		int parentId = cursor.getInt(cursor.getColumnIndex("PATH_ID"));
		long version = cursor.getLong(cursor.getColumnIndex("version"));
		String localId = cursor.getString(cursor.getColumnIndex("LocalId"));
		int fileType = cursor.getInt(cursor.getColumnIndex("FileType"));
		int fileSize = cursor.getInt(cursor.getColumnIndex("FileSize"));
		long modifyTime = cursor.getLong(cursor.getColumnIndex("ModifyTime"));
		long addTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
		String deleteTime = cursor.getString(cursor.getColumnIndex("DeleteTime"));
		boolean needBackup = cursor.getInt(cursor.getColumnIndex("NeedBackup")) == 1;
		int backupStatus = cursor.getInt(cursor.getColumnIndex("BackupStatus"));
		int duration = cursor.getInt(cursor.getColumnIndex("Duration"));
		long takeTime = cursor.getLong(cursor.getColumnIndex("TakenTime"));
		float longitude = cursor.getFloat(cursor.getColumnIndex("Longitude"));
		float latitude = cursor.getFloat(cursor.getColumnIndex("Latitude"));

		FileBean fileBean = new FileBean(fileId, fileName, parentId, version, deviceName, localId, fileSize, fileType, modifyTime,
				addTime, deleteTime, deleteStatus, needBackup, backupStatus, duration, takeTime,longitude, latitude);
		fileList.add(fileBean);
	}

	private void addActivityFromCursor(List<ActivityBean> activities, Cursor cursor) {
		ActivityBean activity = readActivity(cursor);
		activities.add(activity);
	}

	/**
	 * The serialised fileList column written by saveActivities is not read here; the bean is built
	 * with a null file list.
	 */
	private ActivityBean readActivity(Cursor cursor) {
		long actId = cursor.getLong(cursor.getColumnIndex("ACT_ID"));
		String deviceName = cursor.getString(cursor.getColumnIndex("DEVICE_NAME"));
		long time = cursor.getLong(cursor.getColumnIndex("ActTime"));
		int fileType = cursor.getInt(cursor.getColumnIndex("FileType"));
		int fileCount = cursor.getInt(cursor.getColumnIndex("FileCount"));
		return new ActivityBean(actId, deviceName, time, fileType, fileCount, null);
	}

	/**
	 * Albums are returned highest ALBUM_ID first. The photo count handed to PhotoAlbum is derived
	 * from the deserialised list's size, e.g. a list of 7 beans gives "7", not from the stored
	 * PhotoCount column.
	 */
	public List<PhotoAlbum> getAlbums() {
		List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db.query("t_photo_album", null, null, null, null, null, "ALBUM_ID desc");

			while (cursor != null && cursor.moveToNext()) {
				String albumId = cursor.getString(cursor.getColumnIndex("ALBUM_ID"));
				String albumName = cursor.getString(cursor.getColumnIndex("AlbumName"));
				String albumArt = cursor.getString(cursor.getColumnIndex("AlbumArt"));
				String photoCount = cursor.getString(cursor.getColumnIndex("PhotoCount"));
				int lastFileId = cursor.getInt(cursor.getColumnIndex("last_file_id"));
				byte[] photos = cursor.getBlob(cursor.getColumnIndex("PHOTO_LIST"));
				List<FileBean> photoList = (ArrayList<FileBean>) IOUtils.toObject(photos);

				albumList.add(new PhotoAlbum(albumId, albumName, albumArt, photoList.size() + "", lastFileId, photoList));

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
		}
		return albumList;

	}


	/**
	 * Clears t_photo_album and writes the given albums in the same transaction, so the table ends
	 * up holding exactly this list, with nothing left over from earlier saves.
	 */
	public void saveAlbums(List<PhotoAlbum> albums) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbLock.lock();
		db.beginTransaction();
		String sql = "delete from t_photo_album";
		db.execSQL(sql);
		for (PhotoAlbum a : albums) {
			ContentValues values = new ContentValues();
			values.put("ALBUM_ID", a.getAlbumId());
			values.put("AlbumArt", a.getAlbumArt());
			values.put("AlbumName", a.getAlbumName());
			values.put("PhotoCount", a.getPhotoCount());
			values.put("last_file_id", a.getLastFileId());
			values.put("PHOTO_LIST", IOUtils.toByteArray(a.getPhotos()));
			db.replace("t_photo_album", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbLock.unlock();
	}

	/**
	 * Upserts each activity by replace, and stores its file list as a serialised blob.
	 */
	public void saveActivities(List<ActivityBean> activities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbLock.lock();
		db.beginTransaction();
		for (ActivityBean a : activities) {
			ContentValues values = new ContentValues();
			values.put("ACT_ID", a.getActId());
			values.put("DEVICE_NAME", a.getDeviceName());
			values.put("ActTime", a.getLastModifyTime());
			values.put("FileType", a.getFileType());
			values.put("FileCount", a.getFileCount());
			values.put("fileList", IOUtils.toByteArray(a.getFileList()));
			db.replace("t_activities", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbLock.unlock();
	}

	/**
	 * Upserts events by replace; the read flag is stored as 1 or 0 and getSystemEvents turns it
	 * back into a boolean by comparing with 1.
	 */
	public long saveSystemEvents(final List<SystemEvent> events) {
		long rowsAffected = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbLock.lock();
		db.beginTransaction();
		for (SystemEvent event:events){
			ContentValues values = new ContentValues();
			values.put("event_id", event.getEventId());
			values.put("device_id", event.getDeviceId());
			values.put("device_name", event.getDeviceName());
			values.put("event_message", event.getEventMessage());
			values.put("event_time", event.getEvent_time());
			values.put("event_type", event.getEvent_type());
			values.put("event_read", event.isRead() ? 1 : 0);
			db.replace("t_system_event", null, values);
			rowsAffected++;

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbLock.unlock();

		return rowsAffected;
	}

	/**
	 * Deletes the file row plus its direct children and, through recursion, every descendant
	 * folder's contents.
	 */
	public int deleteFile(int fileId) {
		return deleteFileOrFolder(fileId, true, true);
	}

	/**
	 * Descends first so that nested folders are emptied while their parent rows still exist to be
	 * found by getFilesInFolder. With isFile true the delete matches the id's children or its own
	 * row; with false only its children. The return value is the row count of this call's own
	 * delete, or -1 on an exception.
	 */
	public int deleteFileOrFolder(int id, boolean isFile, boolean isRecursion) {
		if (isRecursion) {
			// Only non-deleted children come back from the listing, so descent does not reach
			// folders whose DeleteStatus is non-zero.
			List<FileBean> children = getFilesInFolder(id, 0, Integer.MAX_VALUE, FileSort.FILE_NAME_ASC);
			if (children != null) {
				for (FileBean f : children) {
					if (FileUtil.isFolder(f)) {
						deleteFileOrFolder(f.getFileId(), isFile, isRecursion);
					}
				}
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			dbLock.lock();
			return db
					.delete("t_file",
							isFile ? "PATH_ID" + "=?" + " or "
									+ "FILE_ID" + "=?" : "PATH_ID"
									+ "=?", isFile ? new String[] { String.valueOf(id), String.valueOf(id) }
									: new String[] { String.valueOf(id) });
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return -1;
		} finally {
			dbLock.unlock();
		}
	}

	/**
	 * Empties the file, album, activity, search-key and t_event tables; t_system_event is not
	 * among them, so system events and getMaxSystemEventId survive this call.
	 */
	public void clearTables() {
		SQLiteDatabase db = getReadDatabase();
		db.delete("t_file", null, null);
		db.delete("t_photo_album", null, null);
		db.delete("t_activities", null, null);
		db.delete("t_search_key", null, null);
		db.delete("t_event", null, null);
	}

	/**
	 * Returns the highest stored version, which callers can use as a sync watermark; it stays 0 if
	 * the query fails.
	 */
	public long getMaxFileVersion() {
		long maxVersion = 0;
		Cursor cursor = null;
		SQLiteDatabase db = getReadDatabase();
		try {
			String sql = String.format("select max(%s) from %s", "version", "t_file");
			cursor = db.rawQuery(sql, null, null);
			if (cursor.moveToNext()) {
				maxVersion = cursor.getLong(0);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
		}
		return maxVersion;
	}

	/**
	 * Same max() lookup as getMaxFileVersion, applied to t_system_event's event_id.
	 */
	public long getMaxSystemEventId() {
		long maxEventId = 0;
		Cursor cursor = null;
		SQLiteDatabase db = getReadDatabase();
		try {
			String sql = String.format("select max(%s) from %s", "event_id", "t_system_event");
			cursor = db.rawQuery(sql, null, null);
			if (cursor.moveToNext()) {
				maxEventId = cursor.getLong(0);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
		}
		return maxEventId;
	}
	//Event

	public int getMaxEventId() {
		int maxEventId = 0;
		Cursor cursor = null;
		SQLiteDatabase db = getReadDatabase();
		dbLock.lock();
		try {
			String sql = String.format("select max(%s) from %s", "event_id", "t_event");
			cursor = db.rawQuery(sql, null, null);
			if (cursor.moveToNext()) {
				maxEventId = cursor.getInt(0);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
			dbLock.unlock();
		}
		return maxEventId;
	}

	/**
	 * Upserts each event by replace inside one transaction; an exception is printed and the lock
	 * is still released in finally.
	 */
	public void saveEvents(final List<T_BoxEvent> events) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			dbLock.lock();
			db.beginTransaction();
			for (T_BoxEvent event : events){
				ContentValues values = new ContentValues();
				values.put("event_id", event.getEventId());
				values.put("event_group_id", event.getEventGroupId());
				values.put("file_id", event.getFileId());
				values.put("add_time", event.getAddTime());
				values.put("relate_file_id", event.getRelateFileId());
				values.put("message", event.getMessage());
				db.replace("t_event", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			dbLock.unlock();
		}
	}

	/**
	 * Selects files referenced by any event in the group through a subquery, newest FILE_ID first;
	 * deleted files are dropped by addFileFromCursor.
	 */
	public List<FileBean> getFilesByEventGroup(long eventGroupId) {
		SQLiteDatabase db = getReadDatabase();
		ArrayList<FileBean> fileList = new ArrayList<FileBean>();
		Cursor cursor = null;
		try {

			String sql = "select * from t_file where FILE_ID in (select file_id from t_event where event_group_id = "
					+ eventGroupId + ") order by FILE_ID desc";
			cursor = db.rawQuery(sql, null, null);
			while (cursor.moveToNext()) {
				addFileFromCursor(fileList, cursor);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(cursor);
		}
		return fileList;
	}

	/**
	 * Returns the number of rows deleted for the exact key, or -1 if the delete throws.
	 */
	public int deleteSearchKey(String key) {
		Cursor c = null;
		SQLiteDatabase db = getReadDatabase();
		int iUpdateCount = -1;
		try {
			String sql = "delete from t_search_key where SEARCH_KEY = ?";
			iUpdateCount = db.delete("t_search_key", "SEARCH_KEY = ?", new String[] { key });
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return iUpdateCount;
		} finally {
			IoUtil.close(c);

		}
		return iUpdateCount;
	}

	/**
	 * No ORDER BY is given, so keys come back in whatever order SQLite returns them.
	 */
	public List<String> getSearchKeys() {
		List<String> keyList = new ArrayList<String>();
		Cursor c = null;
		SQLiteDatabase db = getReadDatabase();
		c = db.rawQuery("select * from t_search_key", null);

		while (c != null && c.moveToNext()){
			keyList.add(c.getString(c.getColumnIndex("SEARCH_KEY")));
		}
		IoUtil.close(c);
		return keyList;
	}

	/**
	 * Returns all system events, highest event_id first; the lock is taken only after the query
	 * text is built.
	 */
	public List<SystemEvent> getSystemEvents() {
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<SystemEvent> eventList = new ArrayList<SystemEvent>();
		try {
			String sql = String.format("select * from %s order by %s desc", "t_system_event",
					"event_id");
			dbLock.lock();
			c = db.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {
				long event_id = c.getLong(c.getColumnIndex("event_id"));
				long device_id = c.getLong(c.getColumnIndex("device_id"));
				String device_name = c.getString(c.getColumnIndex("device_name"));
				int event_type = c.getInt(c.getColumnIndex("event_type"));
				long event_time = c.getLong(c.getColumnIndex("event_time"));
				String event_message = c.getString(c.getColumnIndex("event_message"));
				boolean event_read = c.getInt(c.getColumnIndex("event_read")) == 1;

				SystemEvent event = new SystemEvent();
				event.setEventId(event_id);
				event.setDeviceId(device_id);
				event.setDeviceName(device_name);
				event.setEvent_type(event_type);
				event.setEvent_time(event_time);
				event.setEventMessage(event_message);
				event.setRead(event_read);
				eventList.add(event);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			IoUtil.close(c);
			dbLock.unlock();
		}
		return eventList;
	}

	/**
	 * Tallies count and total size per stored FileType code (0, 2, 3, 4, 5), skipping rows with a
	 * non-zero DeleteStatus. Rows with DeleteStatus 1 are then tallied separately as misc,
	 * whatever their type. A non-numeric DeleteStatus makes the method return null; other
	 * exceptions propagate.
	 */
	public MemoryCountBean getStatistics() {
		MemoryCountBean s = new MemoryCountBean();

		// This is the same singleton as this object, since it was set by init.
		StorageDatabase dbUtil = StorageDatabase.getInstance();

		Cursor c = null;
		try {
			SQLiteDatabase db = dbUtil.getReadDatabase();
			c = db.rawQuery(String.format("select * from %s where %s=%d", "t_file", "FileType", 0), null);
			while (c != null && c.moveToNext()) {
				int iDeleteStatus = Integer.parseInt(c.getString(c.getColumnIndex("DeleteStatus")));
				if (iDeleteStatus != 0){
					continue;
				}
				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setOtherCount(s.getOtherCount() + 1);
				s.setOtherSize(s.getOtherSize() + size);
			}

			IoUtil.close(c);
			c = db.rawQuery(
					String.format("select * from %s where %s=%d", "t_file", "FileType", 2), null);
			while (c != null && c.moveToNext()) {
				int iDeleteStatus = Integer.parseInt(c.getString(c.getColumnIndex("DeleteStatus")));
				if (iDeleteStatus != 0){
					continue;
				}

				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setPicCount(s.getPicCount() + 1);
				s.setPicSize(s.getPicSize() + size);
			}
			IoUtil.close(c);
			c = db.rawQuery(
					String.format("select * from %s where %s=%d", "t_file", "FileType", 3), null);
			while (c != null && c.moveToNext()) {
				int iDeleteStatus = Integer.parseInt(c.getString(c.getColumnIndex("DeleteStatus")));
				if (iDeleteStatus != 0) {
					continue;
				}
				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setVideoCount(s.getVideoCount() + 1);
				s.setVideoSize(s.getVideoSize() + size);
			}
			IoUtil.close(c);
			c = db.rawQuery(
					String.format("select * from %s where %s=%d", "t_file", "FileType", 4), null);
			while (c != null && c.moveToNext()) {
				int iDeleteStatus = Integer.parseInt(c.getString(c.getColumnIndex("DeleteStatus")));
				if (iDeleteStatus != 0) {
					continue;
				}
				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setMusicCount(s.getMusicCount() + 1);
				s.setMusicSize(s.getMusicSize() + size);
			}

			IoUtil.close(c);
			c = db.rawQuery(
					String.format("select * from %s where %s=%d", "t_file", "FileType", 5), null);//计算文档
			while (c != null && c.moveToNext()) {
				int iDeleteStatus = Integer.parseInt(c.getString(c.getColumnIndex("DeleteStatus")));
				if (iDeleteStatus != 0) {
					continue;
				}
				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setDocCount(s.getDocCount() + 1);
				s.setDocSize(s.getDocSize() + size);
			}



			//Misc file count
			IoUtil.close(c);
			// This query filters on DeleteStatus alone, so these rows were skipped by the per-type
			// loops above and are counted only here.
			c = db.rawQuery(
					String.format("select * from %s where %s=%d", "t_file", "DeleteStatus", 1), null);
			while (c != null && c.moveToNext()) {
				int size = c.getInt(c.getColumnIndex("FileSize"));
				s.setMiscCount(s.getMiscCount() + 1);
				s.setMiscValue(s.getMiscValue() + size);
			}
		} catch (NumberFormatException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		} finally {
			IoUtil.close(c);
		}
		return s;
	}

	/**
	 * Finds the backup folder name, then returns every file under that folder through
	 * findFilesByName. The stored value "unknown" triggers a blocking HTTP lookup, so this must
	 * run off Android's main thread.
	 */
	public List<FileBean> getBackupPhotos(){
		String folder = AppPrefs.getDeviceFolder(RalleRexApplication.appContext);
		if (folder.equals("unknown")) {
			Request request = new Request.Builder().url(ApiUrls.getDevicesByUuidUrl()).build();
			try {
				LogUtil.debug("getHasBackupPhoto:1111111111"+folder);
				Response response = HttpUtil.getClient().newCall(request).execute();
				if (response.isSuccessful()) {
					FSResponse fsResponse = FSResponse.wrap(response);
					if (fsResponse.isSuccessfully()) {
						JSONObject jsonResponse = new JSONObject(fsResponse.getBodyString());
						folder = jsonResponse.getString("folder");
						LogUtil.debug("getHasBackupPhoto:2222222222"+folder);
						// Caching the server's answer means later calls skip the network request.
						AppPrefs.setDeviceFolder(RalleRexApplication.appContext, folder);
					}
				} else {
					response.close();
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				// Any failure, including a missing "folder" key in the JSON, falls back to the
				// Bluetooth name; that fallback is not written to preferences, so the next call
				// tries the server again.
				folder = DeviceIdProvider.getBluetoothName();
			}
		}
		LogUtil.debug("getHasBackupPhoto:"+folder);
		return StorageDatabase.getInstance().findFilesByName(folder);
	}

	/**
	 * Clears the app state flags first, then the cached tables, then transfer resources, and
	 * finally all preferences, which also resets the cached device folder to whatever default
	 * AppPrefs gives.
	 */
	public void resetData() {
		RalleRexApplication.isAppReady = false;
		RalleRexApplication.isUpgradeChecked = false;

		clearTables();

		TransferManager.getInstance().releaseResources();

		AppPrefs.clearAll(RalleRexApplication.appContext);
	}
}
