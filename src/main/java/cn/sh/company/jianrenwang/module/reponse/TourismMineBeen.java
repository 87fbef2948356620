package cn.sh.company.jianrenwang.module.reponse;

public class TourismMineBeen {
    private int id;
    private String content;
    private String startTime;
    private String endTime;
    private String destination;
    private String destinationId;
    private String location;
    private String imageList;
    private String createTime;
    private int watch;
    private int star;
    private int isStar;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStart_time() {
        return startTime;
    }

    public String getEnd_time() {
        return endTime;
    }

    public String getStartDate() {
        return startTime;
    }

    public String getEndDate() {
        return endTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getLocation() {
        return location;
    }

    public String getImage_list() {
        return imageList;
    }

    public String getCreate_time() {
        return createTime;
    }

    public int getWatch() {
        return watch;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }
}
