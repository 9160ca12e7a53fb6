package com.ralrarix.android.base.base;

/**
 * A sign request; the sign screen declares one but sends its fields as request parameters.
 */
public class KaoQingModel {
}
