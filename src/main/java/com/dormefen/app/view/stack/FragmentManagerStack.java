/*
 * Keeps a Stack of Fragments in step with the transactions it commits to one FragmentManager, all
 * in the single container id given at construction. replace and add push a fragment and show it.
 * popBackStack removes the top one and re-adds the one below if it is no longer attached.
 * goClearAndNewFragment and goRoot unwind several entries at once. The stack is the only record of
 * which fragments this class placed, so changes made to that container outside these methods are
 * not reflected in it.
 */
package com.dormefen.app.view.stack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dormefen.app.utils.CLOG;

import java.util.Stack;

public class FragmentManagerStack {
    private FragmentManager fm;
    private Stack<Fragment> stack = new Stack<Fragment>();
    private int regMainLayout;

    public FragmentManagerStack(FragmentManager fm, int regMainLayout) {
        this.fm = fm;
        this.regMainLayout = regMainLayout;
    }

    private Fragment pushStack(Fragment fg) {
        this.stack.push(fg);
        return fg;
    }

    private Fragment pop() {
        return this.stack.pop();
    }

    /**
     * Returns null instead of throwing when the stack is empty, because Stack.peek throws
     * EmptyStackException there; an instanceof check on the result then simply fails.
     */
    public Fragment peek() {
        try {
            return this.stack.peek();
        }catch (Exception e) {
            return null;
        }
    }

    public boolean isEmpty() {
        return this.stack.empty();
    }

    public int size() {
        return this.stack.size();
    }

    /**
     * 새로운 화면으로 이동하는 경우.
     * (replace로 변경)
     */
    public void replace(Fragment fg) {
        // The fragment is pushed before the transaction. replace takes the fragments then in the
        // container out of the manager, but they stay in the stack below it, which is why
        // popBackStack re-adds them.
        pushStack(fg);
        fm.beginTransaction()
                .replace(regMainLayout,fg)
                .commit();
    }

    /**
     * 서브 레이어 화면이 필요한 경우
     * (add 사용하고 스택 적재)
     */
    public void add(Fragment fg) {
        try {
            fm.beginTransaction()
                    .add(regMainLayout, fg)
                    .commit();
            // Pushed only after commit returns, so if building or committing the transaction
            // throws, the swallowed exception leaves the stack unchanged.
            pushStack(fg);

            CLOG.debug("push()1  fm.fragments.size = " + fm.getFragments().size() + " / " + stack.size());
        }catch (Exception e) { }
    }

    /**
     * 서브 레이어 종료 (뒤로가기)
     */
    public void popBackStack(){
        try {
            if(stack.size() > 0) {
                // The top is removed from the manager before it is popped, so peek still returns
                // it here.
                fm.beginTransaction().remove(peek()).commit();
                pop();
                // A screen that replace took out of the layout is put back.
                if(!isEmpty() && !peek().isAdded()) fm.beginTransaction().add(regMainLayout, peek()).commit();
            }
            CLOG.debug("pop()1  fm.fragments.size = " + fm.getFragments().size() + " / " + stack.size());

        }catch (Exception e) { }
    }

    /**
     * stack을 클리어 하고 새로운 Fragment를 넣어준다.
     */
    public void goClearAndNewFragment(Fragment fg) {
        CLOG.debug("goClearAndNewFragment()");

        // count is taken before clearing. For example, with 3 entries, three back-stack pops run
        // and the fragments at indices 0, 1 and 2 are each removed.
        int count = stack.size();

        for(int i=0; i<count; i++) {
            fm.popBackStackImmediate();
        }
        for(int i=0; i<count; i++) {
            fm.beginTransaction().remove(stack.get(i)).commit();
        }

        stack.clear();

        // add pushes fg onto the now empty stack, leaving it as the only entry unless add's
        // transaction throws.
        add(fg);
    }

    /**
     * 가장 처음 화면으로 이동.
     * 첫 화면으로 이동하는 경우.
     */
    public void goRoot() {
        CLOG.debug("goRoot()");

        int count = stack.size();
        try {
            // Each loop starts at 1 so the bottom entry stays. For example, with 4 entries,
            // indices 1 to 3 are removed from the manager and three pops leave only index 0.
            for (int i = 1; i < count; i++) {
                fm.popBackStackImmediate();
            }
            for (int i = 1; i < count; i++) {
                fm.beginTransaction().remove(stack.get(i)).commit();
            }
            for (int i = 1; i < count; i++) {
                pop();
            }
        }catch(Exception e) {

        }
    }


    /**
     * True for an empty stack as well as for a single entry.
     */
    public boolean isRoot() {
        if(this.stack.size() <= 1) {
            return true;
        }

        return false;
    }


}
