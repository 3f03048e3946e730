/*
 * A runtime-visible annotation on classes that links a screen to related, contained, newer and
 * older classes; Object.class and empty arrays mean nothing is set.
 */
package com.syvemex.truspertips.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugClassPage {
    Class[] related() default {};//用于标记相关的类 例如包含其 或者 被其包含。

    Class new_version() default Object.class;//标记新版界面类

    Class old_version() default Object.class;//标记与新版界面相对应的旧版类

    Class[] contained() default {};//用于标记该界面包含的子界面 或者成员
}
