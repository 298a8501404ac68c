/*
 * Static holder for one bitmap and its width and height, shared through class fields.
 */
package branolor.isd.sop.govbookstore.information_and_setting;

import android.graphics.Bitmap;

public class ImageData {
	
    public static Bitmap StoreImg;
    
    public static int StoreImgWidth;
    
    public static int StoreImgHeight;
}
