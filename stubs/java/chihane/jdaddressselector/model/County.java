// Stand-in for the address selector's County model (stubs/): a region with id and name; only the members the app calls.
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public int city_id;
    public String name;
}
