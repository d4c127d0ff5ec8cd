// Stand-in for the download-utils library's record store (not served): queries over the
// records DownloadUtils keeps.
package com.wenld.downloadutils.db;

import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.bean.FileInfo;
import com.wenld.downloadutils.bean.FileInfoDao;

import java.util.ArrayList;
import java.util.List;

public class FileInfoDB {

    public QueryBuilder getQueryBuilder() {
        return new QueryBuilder();
    }

    public static class QueryBuilder {
        private final List<FileInfoDao.Condition> conditions = new ArrayList<>();

        public QueryBuilder where(FileInfoDao.Condition condition) {
            conditions.add(condition);
            return this;
        }

        /** The records that meet every condition, in the order they were started. */
        public List<FileInfo> list() {
            List<FileInfo> result = new ArrayList<>();
            for (FileInfo info : DownloadUtils.getAllFileInfos()) {
                boolean ok = true;
                for (FileInfoDao.Condition condition : conditions) {
                    ok &= condition.matches(info);
                }
                if (ok) {
                    result.add(info);
                }
            }
            return result;
        }
    }
}
