/*
 * Plain record whose public fields are read and written directly, without accessors or checks.
 */
package com.dy.rcp.bean;

public class ExtraRecord
{
    public int p2bId;
    public int bankId;
    
    public String answerIds;
    public String desc;
    public String a_status;
    public String name;
}
