package com.telnorix.ui.annotations;

import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation which can be added to classes to associate them with a ParameterGroupCreator, the class used to
 * generate their parameter group.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GroupCreator {
	/**
	 * Must name a subclass of ParameterGroupCreator; the annotation is kept at runtime so the
	 * class can be read reflectively.
	 */
	Class<? extends ParameterGroupCreator> creatorClass();
}
