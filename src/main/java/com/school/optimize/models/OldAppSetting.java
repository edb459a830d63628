package com.school.optimize.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The older export file, still accepted on import: the disabled package names sit directly under
 * the root, one disabledPackage element each, with no disabledPackages element around them.
 */
@Root
public class OldAppSetting {
    @ElementList(inline = true, entry = "disabledPackage")
    public List<String> disabledPackages;
}
