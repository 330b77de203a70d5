/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.evtavik.entity;

public class ResponseResult  {

}
