/*
 * Chinese wording for DateUtil's relative time descriptions: just now, N minutes ago, HH:mm for
 * today, yesterday followed by the time, and a year-month-day date otherwise.
 */
package com.valdanor.qunmaimai.chat.chat.common.util;

import com.valdanor.pinduoduo.basekit.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDescriptionFormatter implements DateUtil.DescriptionFormatter {

    @Override
    public String justNow() {
        return "刚刚";
    }

    @Override
    public String minutesAgo(long minutes) {
        return minutes + "分钟前";
    }

    @Override
    public String today(Date time) {
        // SimpleDateFormat is not thread-safe; building one per call means no instance is ever
        // shared.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
    }

    @Override
    public String yesterday(Date time) {
        return "昨天 " + today(time);
    }

    @Override
    public String date(Date time) {
        // M and d are not zero-padded, so month 3 and day 5 print as 3 and 5, not 03 and 05.
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(time);
    }
}
