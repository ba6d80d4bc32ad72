/*
 * Date picker dialog that takes months as 1 to 12 and subtracts one for DatePickerDialog, so March
 * passed as 3 reaches it as 2.
 */
package com.sohu.kuaizhan.community.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框，月份按1-12传入
 */
public class MyDatePicker extends DatePickerDialog {

    /**
     * @param monthOfYear 1-12（DatePickerDialog要0-11）
     */
    public MyDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear - 1, dayOfMonth);
    }
}
