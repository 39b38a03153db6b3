// Stand-in for the ImagePicker library's ImageItem (not served on the registries): one picture,
// by its path (a file, or a url for pictures already uploaded) and its name.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public String name;
}
