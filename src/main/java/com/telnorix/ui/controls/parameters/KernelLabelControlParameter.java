/*
 * Adds no fields; only its GroupCreator annotation, naming KernelLabelGroupCreator, sets it apart.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.KernelLabelGroupCreator;

@GroupCreator(creatorClass = KernelLabelGroupCreator.class)
public class KernelLabelControlParameter  extends ControlParameter {

}
