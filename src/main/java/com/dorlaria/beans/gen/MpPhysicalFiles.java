/*
 * Maps one row of the upload file table for ORMLite. The public fields are its columns, and the
 * setters cover only some of them, each just assigning its argument with no check or conversion.
 * Gson, when it fills an instance from a reply, goes by the Java field names by default, while
 * columnName fixes the table column, so renaming a field changes the JSON mapping but not the
 * stored column.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A file to upload or uploaded (MP_PHYSICAL_FILES), keyed by its client-side id. Gson also fills
 * it from the upload server's "file" reply. uploadStatus and isComplete track the upload;
 * sourceCode, sourceId and tagId tie the file to the business record it belongs to.
 */
@DatabaseTable(tableName = "MP_PHYSICAL_FILES")
public class MpPhysicalFiles {
	/**
	 * Primary key. ORMLite refuses null here, so the client id has to be set, for example through
	 * setClientId, before the row is stored.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
	/** Server id of the file, 0 until uploaded. */
	@DatabaseField(columnName = "FILE_ID")
	public long fileId;
	@DatabaseField(columnName = "WORKSPACE_ID")
	public long workspaceId;
	@DatabaseField(columnName = "FILE_NAME")
	public String fileName;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	@DatabaseField(columnName = "LOCAL_PATH")
	public String localPath;
	@DatabaseField(columnName = "WEB_PATH")
	public String webPath;
	@DatabaseField(columnName = "FILE_PATH")
	public String filePath;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	/**
	 * Held as text, unlike the numeric id columns beside it, so a numeric source id has to be
	 * turned into a string before it is set.
	 */
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "TAG_ID")
	public String tagId;
	@DatabaseField(columnName = "AUTO_UPLOAD")
	public String autoUpload;
	@DatabaseField(columnName = "BREAK_POINT")
	public String breakPoint;
	/**
	 * Held as an int, while the size and count columns next to it are longs.
	 */
	@DatabaseField(columnName = "BLOCK_NO")
	public int blockNo;
	@DatabaseField(columnName = "UPLOAD_SIZE")
	public long uploadSize;
	@DatabaseField(columnName = "UPLOAD_STATUS")
	public String uploadStatus;
	@DatabaseField(columnName = "IS_COMPLETE")
	public String isComplete;
	@DatabaseField(columnName = "EXCEPTION_STATUS")
	public String exceptionStatus;
	@DatabaseField(columnName = "ERROR_COUNT")
	public long errorCount;
	@DatabaseField(columnName = "COMPLETE_DATE")
	public Date completeDate;
	@DatabaseField(columnName = "CREATED_BY")
	public String createdBy;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String attribute3;
	@DatabaseField(columnName = "ATTRIBUTE4")
	public String attribute4;
	@DatabaseField(columnName = "ATTRIBUTE5")
	public String attribute5;

	/**
	 * fileId, webPath, filePath, tagId, uploadStatus, completeDate, createdBy and the five
	 * attribute columns have no setter and can only be written through their public fields.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setWorkspaceId(long workspaceId) {
		this.workspaceId = workspaceId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setAutoUpload(String autoUpload) {
		this.autoUpload = autoUpload;
	}

	public void setBreakPoint(String breakPoint) {
		this.breakPoint = breakPoint;
	}

	public void setBlockNo(int blockNo) {
		this.blockNo = blockNo;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

	public void setExceptionStatus(String exceptionStatus) {
		this.exceptionStatus = exceptionStatus;
	}

	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}
}
