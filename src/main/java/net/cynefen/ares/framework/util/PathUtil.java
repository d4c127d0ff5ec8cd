/*
 * Resolves the on-disk locations used by the mail and chat features and creates most of them on
 * request. Paths are rooted either in the app's internal files directory or, when external storage
 * is mounted, in the app-specific external files directory. The single lazily built instance holds
 * the current account email. The context and both storage roots live in static fields that
 * setmContext fills, so setmContext must run before any getter that reads the context or
 * INTERNAL_STORAGE. Archive and attachment paths are spread over two levels of numbered subfolders
 * taken from a message id's hash code, and getImageContentUri separately maps an image file to a
 * MediaStore content Uri.
 */
package net.cynefen.ares.framework.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.mars.xlog.Log;

import java.io.File;

public class PathUtil {
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static PathUtil instance;
    /**
     * Account name used as the per-account folder name and as a log tag; it is read through
     * getEmail, which substitutes a default when it is blank.
     */
    private String email;
    private static Context mContext;
    /**
     * App-specific external files path ending in a separator; it stays null until setmContext or
     * getHomeDir sees external storage mounted.
     */
    private static String EXTERNAL_STORAGE;
    /**
     * Absolute internal files path with no trailing separator, so every caller appends
     * File.separator itself.
     */
    private static String INTERNAL_STORAGE;
    public final static String MMKV_DIRECTORY = "mmkv/";
    public final static String USER_DIRECTORY = "user/";
    public final static String AVATAR_DIRECTORY = "avatar/";
    public final static String CHAT_DIRECTORY = "chat/";
    public final static String VOICE_DIRECTORY = "voice/";
    public final static String IMAGE_DIRECTORY = "image/";
    public final static String FILE_DIRECTORY = "att/";
    public final static String VIEWTEMP_DIRECTORY = "viewTemp/";
    public final static String IMAGETEMP_DIRECTORY = "imageTemp/";
    //OSS上传文件存放目录
    public final static String OSS_ATT_UPLOAD_DIRECTORY = "ossAttUploadTemp/";

    /**
     * 邮件目录
     */
    public final static String MAIL_DIRECTORY = "mail/";
    // 明文目录
    public static final String PLAINTEXT_DIRECTORY = "plain/";
    // 密文目录
    public static final String CIPHERTEXT_DIRECTORY = "cipher/";
    //归档目录
    public static final String ARCHIVE_PATH = "archive/";
    //发件箱归档目录
    public static final String SEND_ARCHIVE_PATH = "send/";
    //EML 目录
    public static final String EML_DIRECTORY = "eml/";
    //diskFile 目录
    public final static String DISKFILE_DIRECTORY = "diskfile/";
    /**
     * 日志文件所在的根目录
     */
    public static final String LOG_DIRECTORY = "logs/";
    /**
     * olyn 日志文件所在的根目录
     */
    public static final String LOG_OLYN = "olyn/";
    /**
     * Builds the shared instance on the first call; every later call returns that same object.
     */
    public static PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * The context is kept in a static field, so the latest call wins. EXTERNAL_STORAGE is assigned
     * here only while external storage is mounted; otherwise getHomeDir fills it in once storage
     * is mounted.
     */
    public void setmContext(Context context) {
        this.mContext = context;
        if (isExternalStorageExist()) {
            EXTERNAL_STORAGE = getExternStorage() + File.separator;
        }
        // Assigned whatever the mount state is, so paths built on internal storage work even
        // without external storage.
        INTERNAL_STORAGE = mContext.getFilesDir().getAbsolutePath();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        // Blank covers null, empty and whitespace-only values, and each of these makes the method
        // return a fixed default folder name.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(email)) {
            return this.email;
        }

        return "VMail";
    }


    // 获取当前应用主目录
    public String getHomeDir() {
        // Mount state is read now; EXTERNAL_STORAGE is filled in here if it was unmounted when
        // setmContext ran.
        if (isExternalStorageExist()) {
            if (EXTERNAL_STORAGE == null) {
                EXTERNAL_STORAGE = getExternStorage() + File.separator;
            }
            return EXTERNAL_STORAGE;
        }


        // When storage is not mounted the internal root is returned, even if EXTERNAL_STORAGE was
        // filled earlier.
        return INTERNAL_STORAGE;
    }

    public String getFileProvider() {
        // The authority is the package name plus a fixed suffix; content Uris built from it only
        // resolve if it equals the FileProvider authority declared for the app.
        Log.i("getPackageName", mContext.getPackageName() + ".file.provider");
        return mContext.getPackageName() + ".file.provider";
    }


    // 账号根目录，文件保存根目录 <内部存储>/<邮箱>/
    public String getAccountDir() {
        // The account folder is named after getEmail(), so a blank email shares the default
        // folder; mkdirs also creates missing parents.
        String path = INTERNAL_STORAGE + File.separator + getEmail();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 归档密文目录 <内部存储>/archive/cipher/
     */
    public String getArchiveEncryptDir() {
        // Cipher and plain archives are sibling folders under INTERNAL_STORAGE/archive/, each
        // created here if missing.
        String path = INTERNAL_STORAGE + File.separator + ARCHIVE_PATH + CIPHERTEXT_DIRECTORY;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getArchiveDecryptDir() {
        String path = INTERNAL_STORAGE + File.separator + ARCHIVE_PATH + PLAINTEXT_DIRECTORY;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getSendArchivePath() {
        // Unlike the archive getters, this does not create the directory, so callers must create
        // it before writing.
        return INTERNAL_STORAGE + File.separator + SEND_ARCHIVE_PATH;
    }

    public String getEmlCipherFolder(String messageId) {
        int hashCode = messageId.hashCode();
        String path = getArchiveEncryptDir();
        // The low four bits and the next four bits of the hash each give 0 to 15, even for
        // negative hashes, which makes 256 buckets. For example, hash 42 (0x2A) gives 10 and 2, so
        // the folder is 10/2/.
        String strDir = (hashCode & 0xf) + File.separator + ((hashCode & 0xf0) >> 4) + File.separator;

        // The two-level bucket is joined onto the cipher root, and mkdirs creates both levels at
        // once.
        File file = new File(path, strDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getEmlCipherFile(String messageId, String fileName) {
        String path = getEmlCipherFolder(messageId);

        File file = new File(path, fileName);
        // A missing file is only logged; the path is still returned so the caller can write or
        // download into it.
        if (!file.exists()) {
            Log.i(getEmail(), "**** file not exist >>>> " + file);
        }
        return file.getAbsolutePath();
    }

    public String getEmlPlainFolder(String messageId) {
        int hashCode = messageId.hashCode();
        String path = getArchiveDecryptDir();
        // Uses the same bucketing as getEmlCipherFolder, so a message's plain and cipher copies
        // sit in matching subfolders of their own roots.
        String strDir = (hashCode & 0xf) + File.separator + ((hashCode & 0xf0) >> 4) + File.separator;

        File file = new File(path, strDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getEmlPlainFile(String messageId, String fileName) {
        String path = getEmlPlainFolder(messageId);

        File file = new File(path, fileName);
        if (!file.exists()) {
            Log.i(getEmail(), "**** file not exist >>>> " + file);
        }
        return file.getAbsolutePath();
    }

    public String getAnnexFolder(String messageId) {
        int hashCode = messageId.hashCode();
        String path = getAttDir();
        // Attachments reuse the same hash buckets under INTERNAL_STORAGE/att/, created here when
        // missing.
        String strDir = (hashCode & 0xf) + File.separator + ((hashCode & 0xf0) >> 4) + File.separator;

        File dir = new File(path, strDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    public String getAnnexFile(String messageId, String filename) {
        String path = getAnnexFolder(messageId);

        File file = new File(path, filename);
        if (!file.exists()) {
            Log.i(getEmail(), "**** file not exist >>>> " + file);
        }
        return file.getAbsolutePath();
    }

    /**
     * 日志所在的存储的根目录
     */
    public String getLogDir() {
        // Built from EXTERNAL_STORAGE as last assigned, without rechecking the mount state the way
        // getHomeDir does.
        return EXTERNAL_STORAGE + File.separator + LOG_DIRECTORY;
    }

    /**
     * SD 卡 存储数据所在的根目录
     */
    public String getSDFileDir() {
        return EXTERNAL_STORAGE;
    }

    //mmkv 存放目录
    public String getMMKVDir(Context context) {
        // Always on internal storage, whatever the mount state; the directory is not created here.
        String mmkvDir = INTERNAL_STORAGE + File.separator + MMKV_DIRECTORY;

        return mmkvDir;
    }


    //保存缓存文件的本地目录
    public String getCacheDir() {
        //注意，使用该路径时，当磁盘空间不足时，该路径的文件可能会被回收。
        return mContext.getCacheDir().getAbsolutePath();
    }

    //数据库目录
    public String getDbDir() {
        String path = "";

        // VERSION_CODES.N is API 24, the first level with Context.getDataDir; older releases use a
        // databases folder under the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = mContext.getDataDir().getAbsolutePath()
                    + File.separator
                    + "databases"
                    + File.separator;
        } else {
            path = mContext.getFilesDir().getAbsolutePath()
                    + File.separator
                    + "databases"
                    + File.separator;
        }

        return path;
    }

    public String getDbAllDir() {
        // A separate dbfile folder under the internal files directory, not the databases folder.
        return mContext.getFilesDir().getAbsolutePath() + File.separator + "dbfile";
    }

    public String getOldDbDir() {
        String path = "";

        // On API 24 and above this matches getDbDir; below it, it points at files/dbfile/ instead
        // of files/databases/.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = mContext.getDataDir().getAbsolutePath()
                    + File.separator
                    + "databases"
                    + File.separator;
        } else {
            path = mContext.getFilesDir().getAbsolutePath()
                    + File.separator
                    + "dbfile"
                    + File.separator;
        }

        return path;
    }

    //内部存储目录 att附件相关
    public String getAttDir() {
        return INTERNAL_STORAGE + File.separator + FILE_DIRECTORY;
    }

    public String getAttDownloadDir() {
        // The public Downloads directory is shared storage visible to other apps, not app-private
        // storage.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return downloadDir.getAbsolutePath();
    }

    public String getAttDocmentDir() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return downloadDir.getAbsolutePath();
    }

    //内部存储目录 diskFile相关
    public String getDiskFileDir() {
        return INTERNAL_STORAGE + File.separator + DISKFILE_DIRECTORY;
    }


    //缓存目录 eml
    public String getEmlDir() {
        // Sits under the cache directory, so the system may delete EML files when space runs low;
        // it is not created here.
        return mContext.getCacheDir().getAbsolutePath() + File.separator + EML_DIRECTORY;
    }

    //外部存储目录 EmojiIcon
    public String getEmojiDir(Context context) {
        // Resolved through getHomeDir(context), so it lands on external storage when mounted and
        // on internal storage otherwise, and it is created if missing.
        return getOtherDir(context, "EmojiIcon/");
    }

    //外部存储目录 UserIconPhoto
    public String getUserAvatarFileDir(Context context) {
        return getOtherDir(context, USER_DIRECTORY, AVATAR_DIRECTORY);
    }

    //获取邮箱区服相关图片的缓存目录
    public String getMailPhotoDir(Context context) {
        // Built from the static context and the internal files directory, under its mmkv/img/
        // subfolder, and it is not created here.
        return mContext.getFilesDir().getAbsolutePath() + File.separator + "mmkv/" + "img/";
    }

    //UserIconPhoto
    public String getAccountAvatarPhotoDir(Context context) {
        return getOtherDir(context, "account/", "img/");
    }

    //外部存储目录 UserIconPhoto
    public String getAccountAvatarFileDir(Context context, String name) {
        // Gives <home>/<name>/user/head_crop/, created if missing.
        return getOtherDir(context, name, USER_DIRECTORY, "head_crop/");
    }

    //外部存储目录 API chat
    public String getChatFileDir(Context context, String name) {
        // Gives <home>/<name>/chat/att/; the other chat getters below differ only in the last
        // folder.
        return getOtherDir(context, name, CHAT_DIRECTORY, FILE_DIRECTORY);
    }

    //外部存储目录 API chat
    public String getChatVoiceDir(Context context, String name) {
        return getOtherDir(context, name, CHAT_DIRECTORY, VOICE_DIRECTORY);
    }

    //外部存储目录 API chat
    public String getChatImageDir(Context context, String name) {
        return getOtherDir(context, name, CHAT_DIRECTORY, IMAGE_DIRECTORY);
    }

    //外部存储目录 imageTemp
    public String getImageCacheTempDir(Context context, String name) {
        return getOtherDir(context, name, CHAT_DIRECTORY, IMAGETEMP_DIRECTORY);
    }

    //外部存储目录 OSS Att upload
    public String getOSSUploadTempDir(Context context, String name) {
        return getOtherDir(context, name, CHAT_DIRECTORY, OSS_ATT_UPLOAD_DIRECTORY);
    }

    /**
     * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    private boolean isExternalStorageExist() {
        // Compared ignoring case against the mounted state; any other state, read-only included,
        // counts as absent.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private String getExternStorage() {
        // getExternalFilesDir(null) is the app-specific external directory; the method returns an
        // empty string when storage is unmounted.
        return isExternalStorageExist() ? mContext.getExternalFilesDir(null).getAbsolutePath() : "";
    }

    /**
     * Unlike the public getHomeDir, this rechecks the mount state on every call and uses the
     * passed context instead of the cached fields, so the two can disagree after storage changes.
     */
    private String getHomeDir(Context context) {
        String folder = "";
        if (isExternalStorageExist()) {
            folder = getExternStorage() + File.separator;
        } else {
            folder = context.getFilesDir().getAbsolutePath();
        }

        Log.i("fileDir", folder);
        return folder;
    }

    private String getOtherDir(Context context, String type) {
        // type is joined onto the home directory and the folder is created when missing.
        File resourceDir = new File(getHomeDir(context) + File.separator + type);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        return resourceDir.getAbsolutePath();
    }

    private String getOtherDir(Context context, String type, String name) {
        File resourceDir = new File(getHomeDir(context) + File.separator + name);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        return resourceDir.getAbsolutePath();
    }

    private String getOtherDir(Context context, String account, String type, String name) {
        // type and name already end in a separator, so account a, type chat/ and name voice/ give
        // a/chat/voice/ under the home directory.
        String folder = account + File.separator + type + name;
        File resourceDir = new File(getHomeDir(context) + File.separator + folder);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        return resourceDir.getAbsolutePath();
    }

    //系统缓存目录
    private String getDiskCacheDir(Context context, String uniqueName) {
        // Prefers the external cache and falls back to the internal cache when storage is
        // unmounted or getExternalCacheDir returns null.
        String cachePath = null;
        if (isExternalStorageExist()) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        if (cachePath == null) {
            File cacheDir = null;
            cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                cachePath = cacheDir.getPath();
            }
        }
        return cachePath + File.separator + uniqueName;
    }

    /**
     * 获取 帐号聊天数据总目录
     */
    public String getMailChatRootDir(Context context) {
        // Ensures the home directory exists and returns it with a trailing separator, so callers
        // can append child names directly.
        File mailFile = new File(getHomeDir(context));
        if (!mailFile.exists()) {
            mailFile.mkdirs();
        }

        return mailFile.getAbsolutePath() + File.separator;
    }

    /**
     * 拍照返回图片Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks for an existing MediaStore image row whose DATA column equals the file's absolute
        // path.
        Cursor cursor =
                context
                        .getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath},
                                null);

        if (cursor != null && cursor.moveToFirst()) {
            // The row id is appended to the external images base Uri, giving a content Uri ending
            // in /<id>.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // When no row matches, a row is inserted for an existing file so it gets a Uri; a file
            // that does not exist yields null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context
                        .getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
