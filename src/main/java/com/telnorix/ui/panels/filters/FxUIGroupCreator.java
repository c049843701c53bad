/*
 * Builds a filter's settings form as a GridPane wrapped in a Group. createGroup walks
 * parameterList in order and skips parameters that are not GUI-visible. A CustomParameter is
 * handed to a class named by that parameter; any other parameter gets the ParameterGroupCreator
 * named by its class's GroupCreator annotation. Every creator appends rows to the one shared grid
 * through the shared rowIndex counter, which is what stacks successive parameters without overlap.
 * createGroup must run before the Group from getGroup shows anything.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.controls.parameters.CustomParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Group;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import org.apache.log4j.Logger;

public class FxUIGroupCreator {
    private Logger logger = Logger.getLogger(getClass());
    private final Filter filter;
    private List<ControlParameter> parameterList;
    private final Group group = new Group();
    private final GridPane grid = new GridPane();
    /**
     * This counter is passed to every creator: each reads get() for its row's earlier cells and
     * getAndIncrement() for the last, so the next parameter starts on a fresh row.
     */
    private final AtomicInteger rowIndex = new AtomicInteger(0);
    private final double maxLabelWidth = 80;

    public FxUIGroupCreator(List<ControlParameter> parameterList, Filter filter) {
        this(filter);
        // Only this constructor sets parameterList, and createGroup iterates it, so the
        // filter-only constructor needs parameterList supplied before createGroup is used.
        this.parameterList = parameterList;
    }

    public FxUIGroupCreator(Filter filter) {
        this.filter = filter;

        grid.setVgap(5);
        grid.setHgap(5);
        grid.setPrefWidth(340);
        group.getChildren().add(grid);
    }

    public void createGroup() {
        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setPrefWidth(maxLabelWidth);
        // Inserted at index 0 so the caption column prefers 80 px. Creators that clear the column
        // constraints remove this width for the whole grid.
        grid.getColumnConstraints().add(0, columnConstraints);
        for (ControlParameter controlParameter : parameterList) {
            if (!controlParameter.isGuiVisible()) {
                continue;
            }
            ParameterGroupCreator parameterGroupCreator = null;

            // Custom parameters bypass the annotation lookup; parameterGroupCreator stays null for
            // them, so they receive no setStep call.
            if (controlParameter instanceof CustomParameter) {
                createCustomParser((CustomParameter) controlParameter);

            } else {
                try {
                    // A parameter class without the annotation gets no row, and nothing is logged.
                    if (controlParameter.getClass().isAnnotationPresent(GroupCreator.class)) {
                        GroupCreator groupCreator = controlParameter.getClass().getAnnotation(GroupCreator.class);
                        Constructor constructor = groupCreator.creatorClass().getConstructor();

                        parameterGroupCreator = (ParameterGroupCreator)
                                constructor.newInstance();
                    }
                } catch (Exception ex) {
                    // A reflection failure is logged by message only. That parameter gets no row,
                    // and the loop goes on with the rest.
                    logger.error(ex.getMessage());
                }
            }

            if (parameterGroupCreator != null) {
                // The step is set before createParameterGroup so controls built there can use it.
                parameterGroupCreator.setStep(controlParameter.getStep());
                parameterGroupCreator.createParameterGroup(filter, controlParameter, grid, rowIndex);
            }
        }
    }

    private void createCustomParser(CustomParameter parameter) {
        try {
            String className = parameter.getClassName();
            Class clazz = null;
            try {
                // The class is looked up on the application class path first; if it is not found
                // there, FiltersProvider's plugin lookup is tried.
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                clazz = FiltersProvider.getInstance().getPluginClass(className);
            }
            Constructor constructor = clazz.getConstructor();
            Object instance = constructor.newInstance();
            // The custom class need not extend ParameterGroupCreator. It needs a public
            // no-argument constructor and a public createParameterGroup(Filter, CustomParameter,
            // GridPane, AtomicInteger), called reflectively with this form's grid and row counter.
            Method method = clazz.getMethod("createParameterGroup",
                    new Class[]{Filter.class, CustomParameter.class, GridPane.class, AtomicInteger.class});

            method.invoke(instance, new Object[]{filter, parameter, grid, rowIndex});
        } catch (Exception ex) {
            // Any failure in loading, constructing or invoking is logged, and the custom parameter
            // is left without controls.
            logger.error(ex);
        }
    }


    public Group getGroup() {
        return group;
    }
}
