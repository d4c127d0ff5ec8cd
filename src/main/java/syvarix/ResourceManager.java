/*
 * Loads drawables and colors by resource name, resolving each name to an identifier within the
 * package name given at construction. A failed lookup is printed and returned as null or -1.
 */
package syvarix;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {
    private Resources mResources;
    private String mPluginPackageName;

    public ResourceManager(Resources resources, String pluginPackageName) {
        this.mResources = resources;
        this.mPluginPackageName = pluginPackageName;
    }

    /**
     * 根据name获取drawable
     */
    public Drawable getDrawableByName(String name) {
        try {
            // An unknown name gives identifier 0, so getDrawable throws NotFoundException, which
            // is caught below.
            return mResources.getDrawable(mResources.getIdentifier(name, "drawable", mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据name获取color
     */
    public int getColor(String name){
        try {
            return mResources.getColor(mResources.getIdentifier(name, "color", mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
