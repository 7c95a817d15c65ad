/*
 * One image as a URL plus a type string, copied from an ImageItem; the type constants are the keys
 * ImagesArrayDto compares against.
 */
package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.vod.model.ImageItem;

public class ImageDto implements Serializable {
    @Deprecated
    public static final String IMAGE_DEFAULT = "default";
    /**
     * IMAGE_EDITORIAL_BACKDROP is never compared with a stored type, because ImagesArrayDto treats
     * it as the first image in the list.
     */
    public static final String IMAGE_IMAGE = "image";
    public static final String IMAGE_LARGE = "large";
    public static final String IMAGE_SMALL = "small";
    public static final String IMAGE_ICON = "icon";
    @Deprecated
    public static final String IMAGE_WIDE = "image_wide";
    public static final String IMAGE_LOGO = "logo";
    public static final String IMAGE_BACKDROP = "image_backdrop";
    public static final String IMAGE_EDITORIAL_BACKDROP = "image_editorial_backdrop";
    private static final long serialVersionUID = -7853434390526083098L;
    String url;
    String type;

    /**
     * A null ImageItem leaves both url and type null.
     */
    public ImageDto(ImageItem image) {
        if(image != null) {
            url = image.url;
            type = image.type;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
