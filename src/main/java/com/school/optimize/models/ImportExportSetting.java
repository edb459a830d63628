package com.school.optimize.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The export file (written and read by simple-xml's Persister): the disabled package names in a
 * disabledPackages element, one package element each.
 */
@Root
public class ImportExportSetting {
    @ElementList(entry = "package")
    public List<String> disabledPackages;
}
