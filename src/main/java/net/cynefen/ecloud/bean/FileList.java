package net.cynefen.ecloud.bean;

import com.wenld.downloadutils.bean.FileInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the disk file list (scene 3): the entries and the number of pages. fastjson fills
 * both classes through their setters.
 */
public class FileList {
    private String total_page;
    private List<DataBean> data;

    public String getTotal_page() {
        return total_page;
    }

    public void setTotal_page(String total_page) {
        this.total_page = total_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One disk entry. storage_type "1" is a folder; ststus "3" marks a file already downloaded;
     * select is the pick state on screen.
     */
    public static class DataBean implements Serializable {
        private String index_id;
        private String storage_name;
        private String storage_type;
        private String file_size;
        private String create_time;
        private String ststus;
        private boolean select;

        public DataBean() {
        }

        /** An entry for a download record that is not in the current list. */
        public DataBean(FileInfo fileInfo) {
            index_id = fileInfo.getId();
            storage_name = fileInfo.getFileName();
            storage_type = "0";
            file_size = String.valueOf(fileInfo.getLength());
        }

        public String getIndex_id() {
            return index_id;
        }

        public void setIndex_id(String index_id) {
            this.index_id = index_id;
        }

        public String getStorage_name() {
            return storage_name;
        }

        public void setStorage_name(String storage_name) {
            this.storage_name = storage_name;
        }

        public String getStorage_type() {
            return storage_type;
        }

        public void setStorage_type(String storage_type) {
            this.storage_type = storage_type;
        }

        public String getFile_size() {
            return file_size;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStstus() {
            return ststus;
        }

        public void setStstus(String ststus) {
            this.ststus = ststus;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
