/*
 * Maps configured directory keys to writable directories, then stores files under them, deletes
 * them and can make thumbnails. Existing files are moved or copied through MoveFileBO. Multipart
 * FileItems are written under a name built from a base name plus an extension taken from the
 * client file name or the MIME type. An image can get an 80-pixel JMagick thumbnail, and deletes
 * go through DeleteFileBO. Both setters must run before afterPropertiesSet, which rewrites the
 * shared map's values from path strings to File objects that every later lookup casts. While
 * fAsyncUpload is true, moves and deletes are skipped and reported as done.
 */
package com.normerix.biz.common.bo;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.service.resource.ResourceLoaderService;
import com.alibaba.service.resource.ResourceNotFoundException;
import com.alibaba.service.resource.ResourceOption;
import com.alibaba.service.upload.util.FileUploadException;
import com.normerix.biz.common.util.UniqID;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import magick.ImageInfo;
import magick.MagickImage;

import org.apache.commons.fileupload.FileItem;

public class UploadBO extends BaseBO {

    private static final Logger log = LoggerFactory
        .getLogger(UploadBO.class);

    public static final String BO_NAME = "UploadBO";

    public static final String CONFIG_KEY_UPLOAD_DIR = "uploadDir";

    public static final String DEFAULT_UPLOAD_DIR    = "/upload/temp";

    public static final boolean DEFAULT_ASYNC_UPLOAD = false;

    public static final String FIXED_FILE_SEPARATOR = "/";

    public static final String UPLOAD_PIC_DIR_KEY = "pic";
    
    public static final String IMAGE_SUM_POSTFIX = "_sum.jpg";
    
    /**
     * Keys are directory keys such as "partner". Values start as configured path strings and,
     * after afterPropertiesSet, become the resolved File, or null when that directory could not be
     * used.
     */
    protected Map uploadDirs;

    protected ResourceLoaderService resourceLoaderService;

    /**
     * Only the initializer sets this here. When true, uploadFile returns the destination path
     * without running the move, and deleteFile/deleteFiles return true without running the delete.
     */
    protected boolean fAsyncUpload = DEFAULT_ASYNC_UPLOAD;

    public void setUploadDir(Map dirs) {
        // Keeps the caller's map object itself, so the in-place rewrite in afterPropertiesSet is
        // visible through that same map.
        this.uploadDirs = dirs;
    }

    public void setResourceLoaderService(ResourceLoaderService resourceLoaderService) {
        this.resourceLoaderService = resourceLoaderService;
    }

    public void afterPropertiesSet() {
        log.debug("Initializing upload directories.");
        // Needs setUploadDir and setResourceLoaderService to have been called first, because both
        // uploadDirs and configUploadDir's resource loader are used without null checks.
        Iterator i = uploadDirs.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // Entries with an empty key are left as they were, so their values are never converted
            // to File.
            if (StringUtil.isEmpty(key)) {
                continue;
            }
            // Map.Entry.setValue replaces the value during iteration without changing the key set.
            // A null from configUploadDir is stored as is, so a later upload with that key fails
            // with an "invalid dir key" or "can't determine the upload directory" exception.
            entry.setValue(configUploadDir((String) entry.getValue()));
            if (log.isDebugEnabled()) {
                log.debug(key + "=>" + entry.getValue());
            }
        }
    }

    protected File configUploadDir(String dir) {
        // A null configured path falls back to DEFAULT_UPLOAD_DIR, resolved through the resource
        // loader like any other path.
        if (dir == null) {
            dir = DEFAULT_UPLOAD_DIR;
        }
        File uploadDir;
        try {
            // NEED_NOT_EXIST lets a path that does not exist yet still resolve to a File, so the
            // directory can be created just below.
            uploadDir = resourceLoaderService.getResourceAsFile(dir, ResourceOption.NEED_NOT_EXIST);
        }
        catch (ResourceNotFoundException e) {
            log.error("Invalid upload directory: " + dir, e);
            return null;
        }
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        // The mkdirs result is ignored; this recheck catches a failed creation as well as an
        // existing path that is a plain file or is not writable, and the caller stores null for
        // it.
        if (!uploadDir.exists() || !uploadDir.isDirectory() || !uploadDir.canWrite()) {
            log.error("Invalid upload directory: " + uploadDir.getAbsolutePath());
            return null;
        }
        return uploadDir;
    }

    public String getUploadDirAbsPath(String dirKey) {
        File uploadDir = getUploadDir(dirKey);
        // The trailing "/" lets callers append a relative name directly, e.g. "/data/upload"
        // becomes "/data/upload/" and then "/data/upload/a.jpg".
        return uploadDir == null ? null : uploadDir.getAbsolutePath() + FIXED_FILE_SEPARATOR;
    }

    public File getUploadDir(String dirKey) {
        if (uploadDirs != null) {
            return (File) uploadDirs.get(dirKey);
        }
        return null;
    }

    public String getFileExt(String fileName) {
        // Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz", while
        // "readme", "a." and a blank name give "". Case is kept; callers lowercase it where
        // needed.
        String ext = "";
        if (StringUtil.isBlank(fileName)) {
            return ext;
        }
        int dotPos = fileName.lastIndexOf('.');
            if (dotPos >= 0) {
            ext = fileName.substring(dotPos + 1);
        }
        return ext;
    }

    /**
     * Get the file name without extension
     *
     * @param fileName
     * @return
     */
    public String getFileNameNoExt(String fileName) {
        // Unlike getFileExt, a blank name yields null rather than "". Only the last extension is
        // removed ("a.tar.gz" gives "a.tar"), and a name without a dot comes back whole.
        String noext = null;
        if (StringUtil.isBlank(fileName)) {
            return noext;
        }
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos >= 0) {
            noext = fileName.substring(0, dotPos);
        }
        else {
            noext = fileName;
        }
        return noext;
    }
    
    public String getFileNameNoExt() {
        // Ignores any file name and returns a hash from UniqID, for use as a generated base name.
        return UniqID.getInstance().getUniqIDHash();
    }

    public String splitPath(String fileName) {
        // Splits the name into at most four two-character folders, and whatever is left becomes
        // the last segment. Example: "abcdefghij" gives "ab/cd/ef/gh/ij", "abcdefgh" gives
        // "ab/cd/ef/gh", and "abc" gives "ab/c". fileName must not be null.
        StringBuffer sb = new StringBuffer();
        int len = fileName.length() > 6 ? 6 : fileName.length();
        int j = 0;
        // With len capped at 6, i takes the values 0, 2, 4 and 6 at most. When the current pair
        // reaches the end of the name, the rest is appended without a trailing slash; for "abcd",
        // i=4 then appends an empty string.
        for (int i = 0; i <= len; i += 2) {
            j += 2;
            if (i + 2 >= fileName.length()) {
                sb.append(fileName.substring(i));
            }
            else {
                sb.append(fileName.substring(i, i + 2));
                sb.append("/");
            }
        }
        // j is two past the last pair taken. For names longer than 8 it is 8, so characters from
        // index 8 on are added as one segment: "abcdefghijkl" ends with "gh/ijkl".
        if (j < fileName.length()) {
            sb.append(fileName.substring(j));
        }
        return sb.toString();
    }

    public String uploadFile(String dirKey, String srcFileName, String destRelativeFileName)
            throws FileUploadException {
        // Moves rather than copies the source by default.
        return uploadFile(dirKey, srcFileName, destRelativeFileName, true);
    }

    public String uploadFile(String dirKey, String srcFileName,
                             String destRelativeFileName, boolean moveSrc)
            throws FileUploadException {
        if (log.isDebugEnabled()) {
            log.debug("dirKey: " + dirKey);
            log.debug("srcFileName: " + srcFileName);
            log.debug("destRelativeFileName: " + destRelativeFileName);
            log.debug("moveSrc: " + moveSrc);
        }
        // The destination is checked only for emptiness, so a whitespace-only relative name
        // passes, while the key and source must be non-blank.
        if (StringUtil.isBlank(dirKey) || StringUtil.isBlank(srcFileName) ||
                StringUtil.isEmpty(destRelativeFileName)) {
            throw new FileUploadException("Failed to upload file due to null/empty parameter(s).");
        }
        String absPath = getUploadDirAbsPath(dirKey);
        if (absPath == null) {
            throw new FileUploadException("Failed to upload file due to invalid dir key.");
        }
        try {
            // The result is the absolute destination path, e.g. key dir "/data/upload/" plus
            // "x/1.jpg" gives "/data/upload/x/1.jpg". srcFileName is used as given, not resolved
            // against any upload directory.
            String destFileName = absPath + destRelativeFileName;
            MoveFileBO mbo = new MoveFileBO();
            mbo.setSrcFileName(srcFileName);
            mbo.setDestFileName(destFileName);
            mbo.setMoveSrc(moveSrc);
            mbo.setFrom(BO_NAME);
            if (!fAsyncUpload) {
                // move synchronously
                if (!mbo.execute()) {
                    // This exception is thrown inside the try, so the catch below rewraps it.
                    // Callers see the generic message, with the move error as the cause.
                    throw new FileUploadException(mbo.getErrorMessage());
                }
            }
            return destFileName;
        }
        catch (Exception e) {
            throw new FileUploadException("Failed to upload file due to exception.", e);
        }
    }

    public String uploadFile(String dirKey,String srcKey, String srcRelativeFileName,
                             String destRelativeFileName, boolean moveSrc)
            throws FileUploadException {
        if (log.isDebugEnabled()) {
            log.debug("dirKey: " + dirKey);
            log.debug("srcFileName: " + srcRelativeFileName);
            log.debug("destRelativeFileName: " + destRelativeFileName);
            log.debug("moveSrc: " + moveSrc);
        }
        // srcKey is not checked here. An unknown srcKey gives a null source path and falls into
        // the invalid dir key exception below.
        if (StringUtil.isBlank(dirKey) || StringUtil.isBlank(srcRelativeFileName) ||
                StringUtil.isEmpty(destRelativeFileName)) {
            throw new FileUploadException("Failed to upload file due to null/empty parameter(s).");
        }
        String absSrcPath = getUploadDirAbsPath(srcKey);
        String absPath = getUploadDirAbsPath(dirKey);
        if(log.isDebugEnabled()){
        	log.debug("srcAbs: " + absSrcPath);
            log.debug("destAbs: " + absPath);
        }
        if ( absPath == null || absSrcPath == null ) {
            throw new FileUploadException("Failed to upload file due to invalid dir key.");
        }
        try {
            String destFileName = absPath + destRelativeFileName;
            // Unlike the previous overload, both ends are relative: each is resolved against the
            // directory of its own key.
            String srcFileName  = absSrcPath + srcRelativeFileName;
            MoveFileBO mbo = new MoveFileBO();
            mbo.setSrcFileName(srcFileName);
            mbo.setDestFileName(destFileName);
            mbo.setMoveSrc(moveSrc);
            mbo.setFrom(BO_NAME);
            if (!fAsyncUpload) {
                // move synchronously
                if (!mbo.execute()) {
                    throw new FileUploadException(mbo.getErrorMessage());
                }
            }
            return destFileName;
        }
        catch (Exception e) {
            throw new FileUploadException("Failed to upload file due to exception.", e);
        }
    }

    // force overwrite upload
    public String uploadFile(String dirKey, FileItem fileItem, String fileNameNoExt, String org) throws FileUploadException {
        // Deletes the file named org in the key's directory, ignoring whether the delete worked,
        // then stores the new upload. The new name is fileNameNoExt plus the item's extension, so
        // it replaces org only when the two names match. org must not be null.
        File uploadDir = getUploadDir(dirKey);
        File uploadedFile = new File(uploadDir, org.toString());
        uploadedFile.delete();

        String fileWhithExtension = null;
        fileWhithExtension = uploadFile(dirKey, fileItem, fileNameNoExt);

        return fileWhithExtension;
   }
    
    public String uploadFile(String dirKey, FileItem fileItem, String fileNameNoExt) throws FileUploadException {
    	// Stores the file without a thumbnail.
    	return uploadFile(dirKey,fileItem,fileNameNoExt,false);
    }
    
    public String uploadFile(String dirKey, FileItem fileItem, String fileNameNoExt, boolean needSum)
            throws FileUploadException {
        if (log.isDebugEnabled()) {
            log.debug("dirKey: " + dirKey);
            log.debug("uploadDirAbsPath: " + getUploadDirAbsPath(dirKey));
            log.debug("fileItem: " + fileItem);
            log.debug("fileNameNoExt: " + fileNameNoExt);
        }
        // Returns the stored name relative to the key's directory, not an absolute path. Example:
        // fileNameNoExt "ab/cd/x1" and a client name "Photo.JPG" give "ab/cd/x1.jpg".
        if (StringUtil.isEmpty(dirKey) || fileItem == null || StringUtil.isEmpty(fileNameNoExt)) {
            throw new FileUploadException(
                    "Failed to upload file due to null/empty parameter(s).");
        }
        File uploadDir = getUploadDir(dirKey);
        if (uploadDir == null) {
            throw new FileUploadException(
                    "Failed to upload file since we can't determine the upload directory.");
        }

        try {
            // The extension comes from the client-supplied file name, lowercased. A name with no
            // dot, or ending in a dot, is rejected.
            String ext = getFileExt(fileItem.getName()).toLowerCase();
            if (StringUtil.isEmpty(ext)) {
                throw new FileUploadException("Failed to upload file due to empty file extension");
            }

            StringBuffer sb = new StringBuffer();
            sb.append(fileNameNoExt).append(".").append(ext);
            File uploadedFile = new File(uploadDir, sb.toString());
            // fileNameNoExt may contain separators, as splitPath output does, so any missing
            // parent folders are created before the write.
            if (!createSubDirectory(uploadedFile)) {
                throw new FileUploadException("Failed to create subdirectory for file "
                                              + uploadedFile);
            }
            // FileItem.write copies the uploaded content into the target file.
            fileItem.write(uploadedFile);
            
            // The thumbnail goes next to the stored file under its full name plus
            // IMAGE_SUM_POSTFIX. A failure is only logged; the upload still succeeds.
            if(needSum && !genearateSumImg(uploadedFile.getAbsolutePath())){
            	log.warn("Create SumImage failed. Source is: " + uploadedFile);
            }

            return sb.toString();
        }
        catch (Exception e) {
            throw new FileUploadException("Failed to upload file due to exception.", e);
        }
    }
    /**
     * Works like the plain FileItem upload but places the file in a sub-directory of the key's
     * directory, and never makes a thumbnail.
     */
    public String uploadFileWithSubDir(String dirKey, FileItem fileItem, String fileNameNoExt, String subDir)
    throws FileUploadException {
    	if (log.isDebugEnabled()) {
    		log.debug("dirKey: " + dirKey);
    		log.debug("uploadDirAbsPath: " + getUploadDirAbsPath(dirKey));
    		log.debug("fileItem: " + fileItem);
    		log.debug("fileNameNoExt: " + fileNameNoExt);
    	}
    	if (StringUtil.isEmpty(dirKey) || fileItem == null || StringUtil.isEmpty(fileNameNoExt)) {
    		throw new FileUploadException(
    		"Failed to upload file due to null/empty parameter(s).");
    	}
    	File uploadDir = getUploadDir(dirKey);
    	if (uploadDir == null) {
    		throw new FileUploadException(
    		"Failed to upload file since we can't determine the upload directory.");
    	}
    	try {
		    String ext = getFileExt(fileItem.getName()).toLowerCase();
			if (StringUtil.isEmpty(ext)) {
				throw new FileUploadException("Failed to upload file due to empty file extension");
			}
			StringBuffer sb = new StringBuffer();
			sb.append(fileNameNoExt).append(".").append(ext);
			// subDir is joined to the directory by string concatenation; File's text form has no
			// trailing separator, so subDir needs a leading "/". For example, "/a1" gives
			// "<dir>/a1". The returned name does not include subDir.
			File uploadedFile = new File(uploadDir + subDir, sb.toString());
			if (!createSubDirectory(uploadedFile)) {
				throw new FileUploadException("Failed to create subdirectory for file "
						+ uploadedFile);
			}

			fileItem.write(uploadedFile);

			return sb.toString();
		}
        catch (Exception e) {
			throw new FileUploadException("Failed to upload file due to exception.", e);
		}
    }
    /**
     * 上传证件照片，并删除已存在的旧文件。
     * @param dirKey  需要上传的文件夹。
     * @param fileItem 文件项
     * @param fileNameNoExt 文件名
     * @param subDir 该文件夹是在 dirKey 的子目录中。
     * @param oldFileName 需要删除的旧文件名
     * @throws FileUploadException
     */
    public String uploadCertFileWithSubDir(String dirKey, FileItem fileItem, String fileNameNoExt, String subDir,String oldFileName) throws FileUploadException {
        if (log.isDebugEnabled()) {
            log.debug("dirKey: " + dirKey);
            log.debug("uploadDirAbsPath: " + getUploadDirAbsPath(dirKey));
            log.debug("fileItem: " + fileItem);
            log.debug("fileNameNoExt: " + fileNameNoExt);
        }
        if (StringUtil.isEmpty(dirKey) || fileItem == null || StringUtil.isEmpty(fileNameNoExt)) {
            throw new FileUploadException("Failed to upload file due to null/empty parameter(s).");
        }
        File uploadDir = getUploadDir(dirKey);
        if (uploadDir == null) {
            throw new FileUploadException(
                    "Failed to upload file since we can't determine the upload directory.");
        }

        /**
         * 首先,获取之前存在的文件，并删除, 之前的文件名为:   1.存在且不为空：  uploadDir + subDir + oldFileName
         */
        File file = new File(uploadDir + subDir + oldFileName);
        // The old file is removed only when its name is non-blank, is not the literal "null" or
        // "0000", and exists. The path is plain concatenation, so the separators must come from
        // subDir and oldFileName. The old file is deleted before the new one is written, so a
        // later failure leaves neither.
        if(StringUtil.isNotBlank(oldFileName) && !StringUtil.equals(oldFileName, "null") 
                && !StringUtil.equals(oldFileName, "0000") && file.exists()){
            deleteFile(uploadDir + subDir + oldFileName);
        }
        try {
            // The extension is the MIME subtype, e.g. "image/png" gives "png". For the generic
            // binary type, with or without that charset suffix, it falls back to the text after
            // the client name's last dot, not lowercased.
            String ext = StringUtil.substringAfterLast(fileItem.getContentType(), "/");
            if(StringUtil.equals(ext, "octet-stream") || StringUtil.equals(ext, "octet-stream; charset=ISO-8859-1")){//通用二进制类型时改用文件名的后缀
                ext = StringUtil.substringAfterLast(fileItem.getName(), ".");
            }
            if (StringUtil.isEmpty(ext)) {
                throw new FileUploadException("Failed to upload file due to empty file extension");
            }
            StringBuffer sb = new StringBuffer();
            sb.append(fileNameNoExt).append(".").append(ext);
            File uploadedFile = new File(uploadDir + subDir, sb.toString());
            if (!createSubDirectory(uploadedFile)) {
                throw new FileUploadException("Failed to create subdirectory for file "
                        + uploadedFile);
            }

            fileItem.write(uploadedFile);

            return sb.toString();
        }
        catch (Exception e) {
            throw new FileUploadException("Failed to upload file due to exception.", e);
        }
    }
    /**
     * 广告上传
     */
    public String uploadAdvertiseFile(String dirKey, FileItem fileItem, String fileNameNoExt,String subDir)
    throws FileUploadException {
    	if (log.isDebugEnabled()) {
    		log.debug("dirKey: " + dirKey);
    		log.debug("uploadDirAbsPath: " + getUploadDirAbsPath(dirKey));
    		log.debug("fileItem: " + fileItem);
    		log.debug("fileNameNoExt: " + fileNameNoExt);
    	}
    	if (StringUtil.isEmpty(dirKey) || fileItem == null || StringUtil.isEmpty(fileNameNoExt)) {
    		throw new FileUploadException("Failed to upload file due to null/empty parameter(s).");
    	}
    	File uploadDir = getUploadDir(dirKey);
    	if (uploadDir == null) {
    		throw new FileUploadException("Failed to upload file since we can't determine the upload directory.");
    	}
    	try {
    		// The extension comes only from the MIME subtype, with no fallback to the file name.
    		String ext = StringUtil.substringAfterLast(fileItem.getContentType(), "/");
    		if (StringUtil.isEmpty(ext)) {
    			throw new FileUploadException("Failed to upload file due to empty file extension");
    		}
    		
    		// Two nonstandard image subtypes are normalised, e.g. "image/x-png" gives "png" and
    		// "image/pjpeg" gives "jpeg"; other subtypes are used unchanged.
    		if (StringUtil.equals(ext, "x-png")) {
    			ext = "png";
    		}else if(StringUtil.equals(ext, "pjpeg")) {
				ext = "jpeg";
			}
    		StringBuffer sb = new StringBuffer();
    		sb.append(fileNameNoExt).append(".").append(ext);
    		File uploadedFile = new File(uploadDir + subDir, sb.toString());
    		if (!createSubDirectory(uploadedFile)) {
    			throw new FileUploadException("Failed to create subdirectory for file "
    					+ uploadedFile);
    		}
    		fileItem.write(uploadedFile);
    		return sb.toString();
    	}catch (Exception e) {
    		throw new FileUploadException("Failed to upload file due to exception.", e);
    	}
    }
    /**
     * 根据上传文件类型，设置一个上传图片的后缀
     * @param file  需要操作的文件
     * @param face 已有文件名
     * @return  图片后缀
     */
    public static String getFilePostfix(FileItem file,String face){
        // The return value has two shapes. If the content type equals "image/" plus face's text
        // after its first dot, the whole face comes back (face "a.jpeg" with "image/jpeg" gives
        // "a.jpeg"). Otherwise only the bare subtype comes back, e.g. "png".
        String contextType = file.getContentType();//得到文件类型 如显示为image/jpeg
        
        if(StringUtil.equals(contextType, "image/" + StringUtil.substringAfter(face,"."))){
            return face;
        }else{
            return StringUtil.substringAfterLast(contextType, "/");
        }   
    }
    
    
    protected boolean createSubDirectory(String fileName) {
        // Convenience form for an absolute file path given as text.
        return createSubDirectory(new File(fileName));
    }

    protected boolean createSubDirectory(File file) {
        // True if the parent already exists or mkdirs creates it. The file is expected to have a
        // parent path, as every File built in this class does.
        File parent = file.getParentFile();
        if (parent.exists()) {
            return true;
        }
        else {
            return parent.mkdirs();
        }
    }

    public String generateGenericID() {
        // Returns a raw UniqID id, while getFileNameNoExt() returns its hash form.
        return UniqID.getInstance().getUniqID();
    }

    public boolean deleteFile(String absFileName) {
        DeleteFileBO mbo = new DeleteFileBO();
        mbo.setDestFileName(absFileName);
        mbo.setFrom(BO_NAME);
        // Under async mode the delete is skipped and counted as successful. Otherwise a false
        // result from DeleteFileBO is logged and returned as false.
        if (fAsyncUpload || mbo.execute()) {
            return true;
        }
        else {
            log.error("[UploadBO]Delete File failed: " + absFileName);
            return false;
        }
    }

    public boolean deleteFile(String dirKey, String relativeFileName) {    
        String absPath = getUploadDirAbsPath(dirKey);
        // An unknown key is a failure, while a blank relative name counts as success because there
        // is nothing to delete.
        if(StringUtil.isBlank(absPath)){
            log.error("[UploadBO] Cannot get the mapping Absolute Path for the file to be deleted! dirKey is:" + dirKey);
            return false;
        }      
        if(StringUtil.isBlank(relativeFileName)){
            //文件本来就没有：returns true.
            log.warn("[UploadBO]File to be delete passed in is null.");
            return true;        
        }
        String dest = absPath + relativeFileName;
        return deleteFile(dest);
    }

    public boolean deleteFiles(String[] absFiles) {
        // A null array means nothing to delete. Otherwise one DeleteFileBO handles every path in a
        // single execute.
        if (absFiles == null) {
            return true;
        }
        DeleteFileBO mbo = new DeleteFileBO();
        mbo.setDestFileNames(absFiles);
        mbo.setFrom(BO_NAME);
        if (fAsyncUpload || mbo.execute()) {
            return true;
        }
        else {
            log.error("[UploadBO]Delete Files failed!");
            return false;
        }
    }
/**
 * 生成缩略图
 * @param orgImg
 * @return
 */
    private boolean genearateSumImg(String orgImg) {
		// The thumbnail fits in 80x80 and keeps the aspect ratio using integer division. 800x600
		// gives 80x60, 300x900 gives 26x80, and a square falls to the else branch, giving 80x80. A
		// zero side causes an arithmetic exception, which is caught and returns false.
		boolean result = false;
		MagickImage image = null;
		MagickImage small = null;
		try {
			System.getProperties().setProperty("jmagick.systemclassloader", "no");
			image = new MagickImage(new ImageInfo(orgImg));
			int beforeScaleX = image.getDimension().width;
			int beforeScaleY = image.getDimension().height;
	
			int scalex = 80;
			int scaley = 80;
	
			if (beforeScaleX > beforeScaleY) {
				scalex = 80;
				scaley = beforeScaleY * 80 / beforeScaleX;
			} else {
				scalex = beforeScaleX * 80 / beforeScaleY;
				scaley = 80;
			}
	
			small = image.scaleImage(scalex, scaley);
			// The thumbnail name is the full original path plus the postfix, e.g. "x.png" gives
			// "x.png_sum.jpg".
			small.setFileName(orgImg + IMAGE_SUM_POSTFIX);
			small.writeImage(new ImageInfo());
			result = true;
		} catch (Exception e1) {
			String errorMessage = " [genearateSumImg] unsupported JPEG variation format ";
			log.warn(errorMessage, e1);
			result = false;
		} finally {
			// Both native images are released on every path, including when scaling or writing
			// fails.
			if (small != null) {
				small.destroyImages();
			}
			if (image != null) {
				image.destroyImages();
			}
		}
        return result;
	}
    
    
    public String uploadFileAtPic (String userId, String fileName, FileItem fileItem) throws FileUploadException{
        
        String face = null;
        // Builds a folder from userId character ranges 0-7, 7-10, 10-13 and 13 onward. For
        // example, "1234567890123456" gives "1234567/890/123/456/".
        String folder =  (StringUtil.substring(userId, 0,7)+"/") 
        					+ (StringUtil.substring(userId, 7,10)+"/")
        					+ (StringUtil.substring(userId, 10,13)+"/")
        					+ (StringUtil.substring(userId, 13)+"/");
        String dateForFile = fileName;
        try {           
            //再将新文件写入
            face = uploadCertFileWithSubDir("partner", fileItem, dateForFile, FIXED_FILE_SEPARATOR + folder,null);     
        } catch (FileUploadException e) {
            throw e ;
        }
        // Returns the path relative to the "partner" directory, e.g.
        // "1234567/890/123/456/photo.jpg".
        return  (folder + face);
    }
    
    
}
