/*
 * Plain holder for one effect: product id, shader sources, icon, name, and two lists that start
 * empty.
 */
package com.draralix.CameraLib.EffectModel;

import java.util.ArrayList;
import java.util.List;

public class SingleEffect {
    public String productId;
    public String fragmentCode;
    public String vertexCode;
    public List<String> effectList=new ArrayList();
    public List<FBO_json> FBOs_list =new ArrayList();
    public String icon;
    public String name;
}
