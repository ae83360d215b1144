/*
 * Mutable holder describing which inputs a form field carries: two value slots, a status and a
 * remark, each flagged independently, plus a numeric tech id and a length. A new instance has
 * every flag false, tech id -1 and length 1, and the accessors read and write the fields directly
 * with no checks on range.
 */
package com.dranerel.ericssongeotagging.form;

public class FormAttribute {
    private boolean __hasValue1;
    private boolean __hasValue2;
    private boolean __hasStatus;
    private boolean __hasRemark;
    private long __techId;
    private int __length;

    public FormAttribute() {
        __hasValue1 = false;
        __hasValue2 = false;
        __hasStatus = false;
        __hasRemark = false;
        __techId = -1;
        __length = 1;
    }

    public boolean isHasValue1() {
        return __hasValue1;
    }

    public void setHasValue1(boolean __hasValue1) {
        this.__hasValue1 = __hasValue1;
    }

    public boolean isHasValue2() {
        return __hasValue2;
    }

    public void setHasValue2(boolean __hasValue2) {
        this.__hasValue2 = __hasValue2;
    }

    public boolean isHasStatus() {
        return __hasStatus;
    }

    public void setHasStatus(boolean __hasStatus) {
        this.__hasStatus = __hasStatus;
    }

    public boolean isHasRemark() {
        return __hasRemark;
    }

    public void setHasRemark(boolean __hasRemark) {
        this.__hasRemark = __hasRemark;
    }

    public long getTechId() {
        return __techId;
    }

    public void setTechId(long __techId) {
        this.__techId = __techId;
    }

    public int getLength() {
        return __length;
    }

    public void setLength(int __length) {
        this.__length = __length;
    }
}
