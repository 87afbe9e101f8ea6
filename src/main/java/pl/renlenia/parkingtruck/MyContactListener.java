/*
 * Tracks which fixture pairs are touching in a Box2D world. beginContact records each pair with
 * its first manifold point, and endContact removes the entry for the same two fixtures.
 */
package pl.renlenia.parkingtruck;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.WorldManifold;

import java.util.Vector;

public class MyContactListener implements ContactListener {
	
	/**
	 * Vector gives synchronized add and remove. Fixtures are held by reference.
	 */
	public Vector<MyContact> mContacts = new Vector<MyContact>();
	public String TAG = "ContactListener";
	
	class MyContact {
		Vector2 contactPoint;
		Fixture fixtureA; 
		Fixture fixtureB;
	}
	
	@Override
	public void beginContact(Contact contact) {		
		WorldManifold worldManifold = contact.getWorldManifold();
		
		MyContact mContact = new MyContact();
		mContact.contactPoint = worldManifold.getPoints()[0];
		mContact.fixtureA = contact.getFixtureA();
		mContact.fixtureB = contact.getFixtureB();
		
		if (!mContacts.contains(mContact)) {
			mContacts.add(mContact);
		}
	}

	@Override
	public void endContact(Contact contact) {
		MyContact mContact = new MyContact();
		mContact.fixtureA = contact.getFixtureA();
		mContact.fixtureB = contact.getFixtureB();
		
		// Drops the stored contact of the same two fixtures
		for (MyContact stored : mContacts) {
			// Matches by reference and in the same A/B order that beginContact stored.
			if (stored.fixtureA == mContact.fixtureA && stored.fixtureB == mContact.fixtureB) {
				mContacts.remove(stored);
				break;
			}
		}
	}

	/**
	 * Both solve callbacks are empty. Only touch start and end are tracked.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}
	
}
