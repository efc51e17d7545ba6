package com.mm.zdy.baselibrary.view;

/**
 * Marker for the views that presenters report to; each contract declares its own callbacks.
 */
public interface IBaseView {
}
