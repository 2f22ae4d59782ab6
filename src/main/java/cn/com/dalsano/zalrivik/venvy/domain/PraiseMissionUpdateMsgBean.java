package cn.com.dalsano.zalrivik.venvy.domain;

import java.util.List;

/**
 * The body of a praise mission update: the mission id and the counts of its options.
 */
public class PraiseMissionUpdateMsgBean {
    private String id;
    private List<PraiseNumBean> praiseOption;

    public void setId(String id) {
        this.id = id;
    }

    public void setPraiseOption(List<PraiseNumBean> praiseOption) {
        this.praiseOption = praiseOption;
    }
}
