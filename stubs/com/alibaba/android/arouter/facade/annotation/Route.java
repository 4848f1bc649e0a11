// Stand-in for ARouter's @Route (com.alibaba.android.arouter.facade.annotation; ARouter's registry is made at
// build time by its annotation processor, which is not run here): the path a page is reached by. Kept at run
// time, so the stand-in ARouter reads the paths from the page classes.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
