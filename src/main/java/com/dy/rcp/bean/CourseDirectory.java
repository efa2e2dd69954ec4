/*
 * Public-field reply envelope: code and msg beside a DirectoryData with cid, status, price, an
 * isbuy flag and a list of DirectoryItem nodes that nest through childItems into a tree.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseDirectory {
    public int code;
    public DirectoryData data;
    public String msg;

    public static class DirectoryData {
        public int cid;
        public String status;
        public int price;
        public boolean isbuy = false;
        /**
         * Starts empty rather than null, so it can be iterated before anything is assigned.
         */
        public List<DirectoryItem> items = new ArrayList<DirectoryItem>();
    }

    public static class DirectoryItem {
        /**
         * Not initialized, so a leaf may hold null here rather than an empty list.
         */
        public List<DirectoryItem> childItems;
        public String content;
        public String extra;
        public List<String> nextTag;
        public int pid;
        public List<String> preTag;
        public int price;
        public String name;
        public boolean hasPurchased; // 是否购买
        public List<String> refTag;
        public String status;
        public int tid;
        public String time;
    }
}
