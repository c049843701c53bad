/*
 * File-browse parameter holding a path string and a File; the two are set independently, so
 * changing one leaves the other as it was.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.FileBrowseGroupCreator;

import java.io.File;

import javax.xml.bind.annotation.XmlTransient;

@GroupCreator(creatorClass = FileBrowseGroupCreator.class)
public class FileBrowseControlParameter  extends ControlParameter {
    String path;

    File file;
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @XmlTransient
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    
    
}
