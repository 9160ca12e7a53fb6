/*
 * A serializable holder for one picture's path, so a list of these can travel as an Intent extra.
 */
package com.ralrarix.android.base.takePhoto.bean;

import java.io.Serializable;

/**
 * A picked picture.
 */
public class ImageItem implements Serializable {

    public String path;
}
