/*
 * Holds a private id and name with no accessors.
 */
package com.example.a2.model;

public class Simple3 {

    private String id;

    private String name;
}
