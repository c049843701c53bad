/*
 * Adds nothing to IntegerControlParameter except a GroupCreator annotation naming
 * LabelGroupCreator.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.LabelGroupCreator;

@GroupCreator(creatorClass = LabelGroupCreator.class)
public class LabelControlParameter extends IntegerControlParameter {

}
