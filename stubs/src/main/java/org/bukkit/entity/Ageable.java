// Stand-in for the Folia/Paper server API.
package org.bukkit.entity;

/**
 * In Bukkit, Ageable is an interface.
 */
public class Ageable extends Entity {

    private int age;

    public Ageable(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAdult() {
        return age >= 0;
    }
}
