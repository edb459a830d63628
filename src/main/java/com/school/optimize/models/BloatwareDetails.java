package com.school.optimize.models;

/**
 * One entry of bloat_ware_list.json: the package, its removal level (Recommended, Safe, Advanced,
 * Expert or Unsafe) and a description. Read and written by Gson.
 */
public class BloatwareDetails {
    public String packageName;
    public String removal;
    public String description;
}
