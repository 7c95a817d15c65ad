/*
 * A list of ImageDto with lookups by type string: getImage returns a URL and getImagePosition an
 * index. getBigImage and existsBigImage map an entry kind ("vod", "epg", "edi") to the image type
 * used as its big image. Lookups scan in list order and the first match wins.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.vod.model.ImageItem;

public class ImagesArrayDto extends ArrayList<ImageDto> implements Serializable {
    private static final long serialVersionUID = -2846155866481333935L;

    public ImagesArrayDto() {
    }

    public ImagesArrayDto(List<ImageItem> image) {
        setImage(image);
    }

    /**
     * The editorial backdrop is the first image whatever its type; any other key returns the first
     * image of exactly that type. Returns null when nothing matches or the list is empty.
     */
    public String getImage(String withType) {
        String url = null;
        if (withType.equals(ImageDto.IMAGE_EDITORIAL_BACKDROP)) {
            if (this.size() > 0) {
                url = this.get(0).getUrl();
            }
        } else {
            for (ImageDto image : this) {
                if (image.getType().equals(withType)) {
                    url = image.getUrl();
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Returns 0 both for a match at index 0 and when nothing matches, so the result alone cannot
     * tell the two apart.
     */
    public int getImagePosition(String withType) {
        int position = 0;
        if (withType.equals(ImageDto.IMAGE_EDITORIAL_BACKDROP)) {
            if (this.size() > 0) {
                position = 0;
            }
        } else {
            for (int i = 0; i < this.size(); i++) {
                if (this.get(i).getType().equals(withType)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Appends one ImageDto per item without clearing existing entries; a null list adds nothing.
     */
    public void setImage(List<ImageItem> image) {
        if (image != null) {
            for (int i = 0; i < image.size(); i++) {
                this.add(new ImageDto(image.get(i)));
            }
        }
    }

    /**
     * "vod" maps to image_backdrop, "epg" to large and "edi" to the first image; any other kind
     * returns null.
     */
    public String getBigImage(String as) {
        String url = null;
        if (as.equals("vod")) {
            url = getImage(ImageDto.IMAGE_BACKDROP);
        } else if (as.equals("epg")) {
            url = getImage(ImageDto.IMAGE_LARGE);
        } else if (as.equals("edi")) {
            if (this.size() > 0) {
                url = this.get(0).getUrl();
            }
        }
        return url;
    }

    /**
     * Only "vod" and "epg" are checked. "edi" and any other kind return false even when images
     * exist, unlike in getBigImage.
     */
    public boolean existsBigImage(String as) {
        if (as.equals("vod")) {
            for (ImageDto image : this) {
                if (image.getType().equals(ImageDto.IMAGE_BACKDROP)) {
                    return true;
                }
            }
        } else if (as.equals("epg")) {
            for (ImageDto image : this) {
                if (image.getType().equals(ImageDto.IMAGE_LARGE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
