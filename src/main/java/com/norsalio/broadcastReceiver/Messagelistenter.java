/*
 * Callback contract for MessageBroadcast: one method per command action, each receiving the
 * EMMessage that carried it. MessageBroadcast calls a method only for its exact action name. The
 * call comes after any shared-state update made for that action, and only when an implementation
 * has been set.
 */
package com.norsalio.broadcastReceiver;

import com.easemob.chat.EMMessage;

public interface Messagelistenter {
	 public  void exmodel(EMMessage message);

	 public  void switchClassify(EMMessage message) ;

	 public  void display(EMMessage message) ;

	 public     void play(EMMessage message) ;

	 public  void stopPlay(EMMessage message);

	 public  void playEnd(EMMessage message) ;

	 public  void luminance(EMMessage message) ;

	 public  void animateApplaud(EMMessage message) ;

	 public   void animateStar(EMMessage message);

	 public  void animatePraise(EMMessage message);
	 //------处于游戏模式------//
	 public  void cosplayList(EMMessage message);

	 public  void cancelCosplayList(EMMessage message) ;

	 public  void pausePlay(EMMessage message) ;

	 public  void resumePlay(EMMessage message);

	 public  void download(EMMessage message) ;

	 public    void downloadResources(EMMessage message) ;

	 public  void downloadEnd(EMMessage message) ;

	 public    void resources(EMMessage message) ;

	 /**
	  * For ping replies, this is called after ResourceDataUitl.count has been adjusted.
	  */
	 public    void directiveRes(EMMessage message);

	 /**
	  * Called after any reply to the ping has been sent.
	  */
	 public      void ping(EMMessage message) ;

	 public     void swithPlayModel(EMMessage message) ;

	 public     void online(EMMessage message);

	 public     void offline(EMMessage message) ;

	 public     void switchModel(EMMessage message) ;

	 public     void switchToBabyModel(EMMessage message);

	 public     void quitFamily(EMMessage message) ;

	 public     void joinFamily(EMMessage message) ;

	 public void mute(EMMessage message);

}
