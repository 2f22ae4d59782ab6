package cn.com.dalsano.zalrivik.venvy.domain.manguo;

/**
 * A cover file of a side bar: its file type and address.
 */
public class Cover {
    private String fileType;
    private String src;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
