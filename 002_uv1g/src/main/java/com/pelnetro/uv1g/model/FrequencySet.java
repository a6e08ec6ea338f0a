/*
 * Builds a set of frequencies that stay clear of each other and of their intermodulation products.
 * isCompatible either rejects the candidate, printing the reason and leaving everything unchanged,
 * or records its new products and adds it. The four lists are shared state that grows with each
 * accepted frequency, so the order of the calls decides what later candidates are tested against.
 */
package com.pelnetro.uv1g.model;

import java.util.LinkedList;
import java.util.List;

public class FrequencySet
{
    /**
     * Minimum spacing from existing frequencies; the product limits below apply to stored and
     * newly generated products.
     */
    private static final int F_LIM = 25;
    private static final int AB_LIM = 10;
    private static final int C_LIM = 10;
    private static final int V_LIM = 10;
    /**
     * Only products within LOWER..UPPER, inclusive, are kept for testing later candidates.
     */
    private static final int LOWER = 173975;
    private static final int UPPER = 690025;
    /**
     * Three-frequency products are generated only when at least one pair of the triple lies within
     * this distance.
     */
    private static final int IGNORE = 40000;
    private List<Integer> frequencies;
    private List<Integer> abProducts;
    private List<Integer> cProducts;
    private List<Integer> vProducts;
    public FrequencySet()
    {
        frequencies = new LinkedList<>();
        abProducts = new LinkedList<>();
        cProducts = new LinkedList<>();
        vProducts = new LinkedList<>();
    }
    public List<Integer> getFrequencies()
    {
        // This is the live list; adding to it directly skips the product bookkeeping that
        // isCompatible does.
        return frequencies;
    }
    public boolean isCompatible(int test)
    {
        for(int freq : frequencies)
        {
            // The comparison is strict, so a spacing of exactly 25 passes, while a duplicate of an
            // existing frequency (distance 0) fails. On an empty set every check passes and the
            // first candidate is always accepted.
            if(Math.abs(test - freq) < F_LIM)
            {
                System.out.println("Failed " + test + "\t must be minimum distance from all other frequencies in the set " + freq);
                return false;
            }
        }
        for(int prod : abProducts)
        {
            if(Math.abs(test - prod) < AB_LIM)
            {
                System.out.println("Failed " + test + "\t must be minimum distance from all two-frequency 3rd order products " + prod);
                return false;
            }
        }
        for(int prod : cProducts)
        {
            if(Math.abs(test - prod) < C_LIM)
            {
                System.out.println("Failed " + test + "\t must be minimum distance from all three-frequency 3rd order products " + prod);
                return false;
            }
        }
        for(int prod : vProducts)
        {
            if(Math.abs(test - prod) < V_LIM)
            {
                System.out.println("Failed " + test + "\t must be minimum distance from all two-frequency 5th order products " + prod);
                return false;
            }
        }
        List<Integer> newABProds = new LinkedList<>();
        List<Integer> newCProds = new LinkedList<>();
        List<Integer> newVProds = new LinkedList<>();
        for(int i = 0; i < frequencies.size(); i++) {
            int fOne = frequencies.get(i);
            // Products are taken as absolute values. With test 200000 and an existing 190000, the
            // third-order pair is 210000 and 180000, and the fifth-order pair below is 220000 and
            // 170000.
            newABProds.add(Math.abs(2*test - fOne));
            newABProds.add(Math.abs(2*fOne - test));
            newVProds.add(Math.abs(3*test - 2*fOne));
            newVProds.add(Math.abs(3*fOne - 2*test));
            for(int j = i + 1; j < frequencies.size(); j++) {
                int fTwo = frequencies.get(j);
                // The three combinations of a+b−c are generated only for triples where some pair
                // is within IGNORE.
                if(Math.abs(fOne - fTwo) <= IGNORE || Math.abs(fOne - test) <= IGNORE || Math.abs(fTwo - test) <= IGNORE) {
                    newCProds.add(Math.abs(fOne + fTwo - test));
                    newCProds.add(Math.abs(fTwo + test - fOne));
                    newCProds.add(Math.abs(test + fOne - fTwo));
                }
            }
        }
        // New two-frequency products are checked against the existing frequencies, not against the
        // candidate itself.
        for(int prod : newABProds)
        {
            for(int freq : frequencies)
            {
                if(Math.abs(freq - prod) < AB_LIM)
                {
                    System.out.println("Failed " + test + "\t new 2-freq 3rd order products must be minimum distance from all other frequencies");
                    return false;
                }
            }
        }
        // Unlike the other kinds, new three-frequency products are also checked against the
        // candidate.
        for(int prod : newCProds)
        {
            if(Math.abs(test - prod) < C_LIM)
            {
                System.out.println("Failed " + test + "\t new 3-freq 3rd order products must be minimum distance from test frequency itself");
                return false;
            }
            for(int freq : frequencies)
            {
                if(Math.abs(freq - prod) < C_LIM)
                {
                    System.out.println("Failed " + test + "\t new 3-freq 3rd order products must be minimum distance from all other frequencies");
                    return false;
                }
            }
        }
        for(int prod : newVProds)
        {
            for(int freq : frequencies)
            {
                if(Math.abs(freq - prod) < V_LIM)
                {
                    System.out.println("Failed " + test + "\t new 2-freq 5th order products must be minimum distance from all other frequencies");
                    return false;
                }
            }
        }
        // Reached only after every check has passed. Products outside the window were still
        // checked in this call, but they are not stored; duplicates are skipped with a linear
        // contains on the LinkedList.
        for(int prod : newABProds)
        {
            if(prod >= LOWER && UPPER >= prod)
                if(!abProducts.contains(prod))
                    abProducts.add(prod);
        }
        for(int prod : newCProds)
        {
            if(prod >= LOWER && UPPER >= prod)
                if(!cProducts.contains(prod))
                    cProducts.add(prod);
        }
        for(int prod : newVProds)
        {
            if(prod >= LOWER && UPPER >= prod)
                if(!vProducts.contains(prod))
                    vProducts.add(prod);
        }
        // Added last, so a rejected candidate never changes the set or the product lists.
        frequencies.add(test);
        return true;
    }
}
