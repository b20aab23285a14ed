/*
 * Fragment navigation built on the support FragmentManager. ActionManager holds tagged root
 * screens ("actions") and the current one. Switching actions detaches the shown fragment, creates
 * a fresh instance of the new one and empties the back stack. addFragment and attachFragment
 * detach whatever mLastAction.fragment holds, show another fragment and store it in that slot,
 * which keeps the slot tracking the fragment on screen. Back-stack entries are named by fragment
 * tag, and popFragmentFromStack uses those names to find and reattach the previous fragment. When
 * the stack empties it falls back to the action in currentActionTag, and with nothing to pop it
 * finishes the activity. An action must be set before addFragment, attachFragment or
 * getLastFragment is used, since they dereference mLastAction.
 */
package com.talvirex.sharedreminder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

public class FragmentStackActivity extends FragmentActivity
{

   public class ActionManager
   {

      /**
       * One registered screen: its tag, the class to instantiate, its arguments and the fragment
       * instance currently standing for it, the only mutable field.
       */
      final class ActionInfo
      {

         private final String tag;
         private final Class<?> clss;
         private final Bundle args;
         private Fragment fragment;


         ActionInfo(String _tag, Class<?> _class, Bundle _args)
         {
            tag = _tag;
            clss = _class;
            args = _args;
         }
      }

      private final FragmentActivity mActivity;
      ActionInfo mLastAction;
      private final int mContainerId;
      private final HashMap<String, ActionInfo> mActions = new HashMap<String, ActionInfo>();

      public ActionManager(FragmentActivity activity, int containerId)
      {
         mActivity = activity;
         mContainerId = containerId;
      }

      /**
       * Registers an action under actionTag, replacing any earlier entry with that tag, and
       * switches to it at once. If the FragmentManager already holds a fragment with this tag that
       * is neither detached nor added, it gets the new arguments and is detached. Because
       * info.fragment stays set, setActionOnChange then replaces it with a new instance.
       */
      public void addAction(final String actionTag, Class<?> clss, Bundle args)
      {
         ActionInfo info = new ActionInfo(actionTag, clss, args);
         info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(actionTag);

         if (info.fragment != null && !info.fragment.isDetached() &&!info.fragment.isAdded())
         {
            info.fragment.setArguments(args);
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

            ft.detach(info.fragment);
            ft.commit();
         }

         mActions.put(actionTag, info);
         setActionOnChange(actionTag);
      }

      /**
       * Detaches the current fragment, then shows the chosen action with a new instance even when
       * one already exists. Switching to an action therefore always rebuilds it from its class and
       * arguments. An unknown id only detaches the current fragment and leaves mLastAction null.
       */
      public void setActionOnChange(final String actionId)
      {
         Log.v("RL", "All up in action change");
         ActionInfo newAction = mActions.get(actionId);
         FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

         if (mLastAction != null && mLastAction.fragment != null)
         {
            Log.e("RL", "Detaching Action for fragment.  " + mLastAction.fragment.getClass().getName());
            ft.detach(mLastAction.fragment);
         }

         if (newAction != null)
         {
            if (newAction.fragment == null)
            {
               newAction.fragment = Fragment.instantiate(mActivity, newAction.clss.getName(), newAction.args);
               ft.add(mContainerId, newAction.fragment, newAction.tag);
               Log.e("RL", "Adding Action for fragment.  " + newAction.fragment.getClass().getName());
            }
            else
            {
               
                ft.detach(newAction.fragment);
                newAction.fragment = Fragment.instantiate(mActivity, newAction.clss.getName(), newAction.args);
                ft.add(mContainerId, newAction.fragment, newAction.tag);

                Log.e("RL", "Attaching Action for fragment.  " + newAction.fragment.getClass().getName());
            }
         }

         mLastAction = newAction;
         ft.commit();

         // popBackStack only queues a pop, so the count stays the same during the loop and one pop
         // is queued per entry. executePendingTransactions then runs the commit and all the pops
         // together, leaving the action as the only screen.
         for (int i = 0; i < mActivity.getSupportFragmentManager().getBackStackEntryCount(); i++)
         {
            mActivity.getSupportFragmentManager().popBackStack();
         }

         mActivity.getSupportFragmentManager().executePendingTransactions();

      }
   }

   public ActionManager mActionManager;
   /**
    * Tag of the action that popFragmentFromStack rebuilds once the back stack is empty. It is
    * static, so it is shared by all instances.
    */
   public static String currentActionTag;
   public static boolean isBackPressed;

   /**
    * The back-stack entry takes the fragment's tag as its name, and popFragmentFromStack later
    * passes that name to findFragmentByTag. The entry is pushed in its own transaction, committed
    * before ft and holding no operations, so popping it does not undo the add.
    * popFragmentFromStack swaps the fragments itself.
    */
   public Fragment addFragment(int viewId, String klass, String tag)
   {
      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      if (mActionManager.mLastAction.fragment != null)
      {
         Fragment oldFragment = mActionManager.mLastAction.fragment;
         ft.detach(oldFragment);

      }

      Fragment fragment = Fragment.instantiate(this, klass);
      ft.add(viewId, fragment, tag);
      addFragToBackStack(fragment);
      mActionManager.mLastAction.fragment = fragment;
      ft.commit();
      return fragment;
   }

   /**
    * Same as the three-argument form, but data becomes the new fragment's arguments.
    */
   public Fragment addFragment(int viewId, String klass, String tag,Bundle data)
   {
      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      if (mActionManager.mLastAction.fragment != null)
      {
         Fragment oldFragment = mActionManager.mLastAction.fragment;
         ft.detach(oldFragment);
      }

     
      Fragment fragment = Fragment.instantiate(this, klass, data);
      ft.add(viewId, fragment, tag);
      mActionManager.mLastAction.fragment = fragment;
      addFragToBackStack(fragment);
      ft.commit();
      return fragment;
   }

   /**
    * Reattaches an existing fragment without pushing a back-stack entry, which is why
    * popFragmentFromStack uses this form.
    */
   public void attachFragment(Fragment fragment)
   {

      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      if (mActionManager.mLastAction.fragment != null)
      {
         Fragment oldFragment = mActionManager.mLastAction.fragment;
         ft.detach(oldFragment);
         
      }

      ft.attach(fragment);
     
      mActionManager.mLastAction.fragment = fragment;
      ft.commit();
   }

   /**
    * Like attachFragment(Fragment), but also pushes a back-stack entry named by the fragment's
    * tag.
    */
   public void attachFragment(final Fragment fragment, String tag)
   {

      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      if (mActionManager.mLastAction.fragment != null)
      {
         Fragment oldFragment = mActionManager.mLastAction.fragment;
         ft.detach(oldFragment);

      }

      ft.attach(fragment);
      addFragToBackStack(fragment);
      mActionManager.mLastAction.fragment = fragment;
      ft.commit();
   }

   public void addFragToBackStack(Fragment fragment)
   {
      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.addToBackStack(fragment.getTag());
      ft.commit();

   }

   public Fragment getLastFragment()
   {
      return mActionManager.mLastAction.fragment;
   }

   /**
    * With entries A then B, B is popped, the count drops to 1, A is found by its entry name and
    * reattached, and B is detached with commitAllowingStateLoss. With one entry, popping leaves
    * zero and the action named by currentActionTag is rebuilt. With none, the activity finishes.
    * Each call that does not finish sets isBackPressed and hides the keyboard.
    */
   public void popFragmentFromStack()
   {
      int iFragCnt = getSupportFragmentManager().getBackStackEntryCount();
      Fragment currFrag, lastFragment;
      if (iFragCnt > 0)
      {
         //get the last fragment entry
         FragmentManager.BackStackEntry frg_last = getSupportFragmentManager().getBackStackEntryAt(iFragCnt - 1);
         lastFragment = getSupportFragmentManager().findFragmentByTag(frg_last.getName());
         getSupportFragmentManager().popBackStackImmediate();

         iFragCnt = getSupportFragmentManager().getBackStackEntryCount();
         if (iFragCnt == 0)
         {
            
            mActionManager.setActionOnChange(currentActionTag);
         }
         else
         {

            FragmentManager.BackStackEntry frg = getSupportFragmentManager().getBackStackEntryAt(iFragCnt - 1);

            currFrag = getSupportFragmentManager().findFragmentByTag(frg.getName());
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            attachFragment(currFrag);
            ft.detach(lastFragment);
            ft.commitAllowingStateLoss();
         }

         
      }
      else
      {
         Log.d("Main screen", "Displayed -----");
         finish();
      }
      isBackPressed = true;
      hideSoftKeyboard();
   }
   
   /**
    * The focused view supplies the window token that identifies the window whose keyboard is
    * hidden. With no focus, nothing happens.
    */
   public void hideSoftKeyboard()
   {
      if (getCurrentFocus() != null)
      {
         InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      }
   }
}
