package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the afinal library's view annotation (net.tsz.afinal.annotation.view.ViewInject):
 * marks a field to be set to the view with this id. com.example.base.BaseActivity and BaseLayout
 * do the injection. Only the members the app uses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
