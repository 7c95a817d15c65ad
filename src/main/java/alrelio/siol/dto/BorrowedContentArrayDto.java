/*
 * List of BorrowedContentDto items that VodManager stores in EpgCache.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class BorrowedContentArrayDto extends ArrayList<BorrowedContentDto> implements Serializable {

    private static final long serialVersionUID = -36681393453484055L;

}
