// Stand-in for the address selector's City model (stubs/): a region with id and name; only the members the app calls.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public int province_id;
    public String name;
}
