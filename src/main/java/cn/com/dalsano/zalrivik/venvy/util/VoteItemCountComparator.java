/*
 * Orders vote options by count, highest first.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import cn.com.dalsano.zalrivik.venvy.domain.QoptionsBean;

import java.util.Comparator;

/**
 * Most votes first.
 */
public class VoteItemCountComparator implements Comparator<QoptionsBean> {
    @Override
    public int compare(QoptionsBean first, QoptionsBean second) {
        // Swapping the arguments sorts in descending order, so counts 5 and 9 put 9 first.
        return Integer.compare(second.getCount(), first.getCount());
    }
}
