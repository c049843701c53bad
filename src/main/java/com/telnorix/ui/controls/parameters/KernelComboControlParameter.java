/*
 * Adds no fields; only its GroupCreator annotation, naming KernelComboGroupCreator, sets it apart.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.KernelComboGroupCreator;

@GroupCreator(creatorClass = KernelComboGroupCreator.class)
public class KernelComboControlParameter  extends ControlParameter {

}
