/*
 * Stores the UCropView given to the constructor in the final field a.
 */
package c.k.a.m;

import com.yalantis.ucrop.view.UCropView;

public class d_2 implements c.k.a.i.c_2 {
    public final UCropView a;

    public d_2(UCropView view) {
        a = view;
    }
}
